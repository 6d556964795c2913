package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.TvnbAPInfo;
import com.fenlavo.brengine.TvnbAPList;
import com.fenlavo.brengine.scanlist.T1ScanDataInfo;
import java.util.List;

import kr.co.brivivex.baristar.R;
import kr.co.brivivex.baristar.ui.BNFragment;
import kr.co.brivivex.baristar.ui.BNFragmentActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan.ManualScanInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity.CentralizedActivityFinish;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.ChracterSetManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.MainFragment;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.UI;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.HomeNetworkModeUtil;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.StringUtil;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;
import net.brirelin.fullepg.FullEpgFragment;

public class RootFragmentActivity extends BNFragmentActivity implements CentralizedActivityFinish,
        FullEpgFragment.FullEpgDataSource,
        FullEpgFragment.FullEpgDelegate {
    private static final String TAG = RootFragmentActivity.class.getSimpleName();

    private AppDelegate appDelegate;
    private MainFragment mContentView;


    private BREngine engine;
    private T1ScanDataInfoAdapter mAdapter;
    private ThemeAlertDialog singleDlg;


    private boolean channelListChanged;



    /*
     * Builds and shows the dialog for the given step (AP search, AP list, password,
     * channel scan, manual scan, tethering setup and so on). In single mode the
     * previously shown single dialog is dismissed and replaced by the new one.
     */
    public void openDialog(int dlg, boolean single, Object arg) {
        final ThemeAlertDialog dlg_ = this.createUncancelableThemeAlertDialog();

        switch (dlg) {
            case 0: // searching for APs
                BNLogger.w("DEBUG", "engine.setScanAPList()");
                this.stopPlayFromAndroidEvent();
                engine.setScanAPList();

                dlg_.setThemeTitle(__("msg_ap_title"));
                View view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_apsearching"), null);
                ImageView iv = (ImageView) view.findViewById(BNResourceManager.getId("circle_icon"));
                Animation rotation = AnimationUtils.loadAnimation(this,
                        R.anim.clockwise_rotation);
                rotation.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(rotation);

                dlg_.setView(view);
                dlg_.removeSubmitButton();
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                        startPlayFromAndroidEvent();
                    }
                });
                dlg_.show();
                break;

            case 1: // list of found APs
                dlg_.setThemeTitle(__("msg_ap_title"));

                final TvnbAPList list = (TvnbAPList) arg;

                long t = SystemClock.uptimeMillis();
                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_aplist"), null);
                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setText(getString(BNResourceManager.getString("msg_ap_found"), list.apInfoList.size()));
                final ListView lv = (ListView) view.findViewById(android.R.id.list);
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                lv.setAdapter(new APInfoAdapter(this, list.apInfoList, lv));
                BNLogger.w("DEBUG", "DLG_APLIST: %d ms.",
                        SystemClock.uptimeMillis() - t);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        BNLogger.w("DEBUG", "onClick/%d", position);
                        // 선택한 아이템이 있을 경우 ok 버튼 활성화
                        if (lv.getCheckedItemPosition() >= 0) {
                            dlg_.getSubmitButton().setEnabled(true);
                        }
                        ((APInfoAdapter) lv.getAdapter()).notifyDataSetChanged();
                    }
                });

                dlg_.setView(view);
                dlg_.getSubmitButton().setEnabled(false);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ListView lv = (ListView) dlg_.findViewById(android.R.id.list);
                        int p = lv.getCheckedItemPosition();
                        BNLogger.w("DEBUG", "checked position: %d", p);

                        TvnbAPInfo info = list.apInfoList.get(p);
                        BNLogger.w("DEBUG", "ssid:%s, encryption:%d, type:%d", info.Ssid,
                                info.Encryption, info.Type);

                        if (info.Encryption != 0) {
                            openDialog(2, true, info);
                        } else {
                            if (changemode(HomeNetworkModeUtil.MODE.LOCF, info.Ssid, convertToEncType(info.Encryption), null) == true) {
                                openDialog(4, true, info);
                            } else {
                                toast("Error : failed to change mode...", Toast.LENGTH_SHORT);
                            }
                        }

                        dlg_.dismiss();
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                        startPlayFromAndroidEvent();
                    }
                });
                BNLogger.i("DEBUG", "show dialog");
                dlg_.show();
                break;

            case 2: // AP password entry
                final TvnbAPInfo info = (TvnbAPInfo) arg;

                dlg_.setThemeTitle(getString(BNResourceManager.getString("msg_ap_title")));

                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_appassword"), null);
                tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setText(getString(BNResourceManager.getString("msg_ap_enter_pw"), info.Ssid));

                final EditText et = (EditText) view.findViewById(android.R.id.edit);
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        HomeNetworkModeUtil.ERROR_TYPE error = HomeNetworkModeUtil.getInstance().validatePassword(convertToEncType(info.Encryption), s.toString());
                        dlg_.getSubmitButton().setEnabled(error == HomeNetworkModeUtil.ERROR_TYPE.OK);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                CheckBox cb = (CheckBox) view.findViewById(android.R.id.checkbox);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        EditText pw = (EditText) dlg_.findViewById(android.R.id.edit);
                        UI.setEditTextPassword(pw, isChecked);
                    }
                });

                dlg_.setView(view);
                dlg_.getSubmitButton().setEnabled(false);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText et = (EditText) dlg_.findViewById(android.R.id.edit);
                        final String pw = et.getEditableText().toString();
                        final HomeNetworkModeUtil.ERROR_TYPE error = HomeNetworkModeUtil.getInstance().validatePassword(convertToEncType(info.Encryption), pw);
                        BNLogger.w("DEBUG", "error:%s", error);

                        if (changemode(HomeNetworkModeUtil.MODE.LOCF, info.Ssid, convertToEncType(info.Encryption), pw) == true) {
                            openDialog(3, true, info);
                        } else {
                            toast("Error : failed to change mode...", Toast.LENGTH_SHORT);
                        }
                        dlg_.dismiss();
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });

                dlg_.show();
                break;
            case 3: // sending the mode change
                final TvnbAPInfo info3 = (TvnbAPInfo) arg;

                dlg_.setThemeTitle(getString(BNResourceManager.getString("msg_ap_title")));

                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_apchmode"), null);
                tv = (TextView) view.findViewById(android.R.id.text1);
                tv.setText(getString(BNResourceManager.getString("msg_ap_sending_chmode"), info3.Ssid));

                ImageView iv2 = (ImageView) view.findViewById(BNResourceManager.getId("circle_icon"));
                Animation rotation2 = AnimationUtils.loadAnimation(this,
                        R.anim.clockwise_rotation);
                rotation2.setRepeatCount(Animation.INFINITE);
                iv2.startAnimation(rotation2);

                dlg_.setView(view);
                dlg_.removeCancelButton();
                dlg_.removeSubmitButton();
                dlg_.show();

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // show the final notice after 3 seconds
                        openDialog(4, true, arg);
                    }
                }, 3000);
                break;
            case 4: // mode change almost done
                appDelegate.isShownHomeNetworkDialog = true;

                final TvnbAPInfo info4 = (TvnbAPInfo) arg;

                dlg_.setThemeTitle(getString(BNResourceManager.getString("msg_ap_title")));
                dlg_.setThemeMessage(getString(BNResourceManager.getString("msg_ap_almost_done"), info4.Ssid));
                dlg_.getSubmitButton().setText(getString(BNResourceManager.getString("msg_ap_close")));
                dlg_.removeCancelButton();
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                        finish();
                    }
                });
                dlg_.show();
                break;

            case 5: // channel scan selection
                dlg_.setThemeTitle(__("caption_channel_scan"));
                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_channelscan_select"), null);
                final RadioGroup group = (RadioGroup) view.findViewById(BNResourceManager.getId("group"));
                final ListView lv1 = (ListView) view.findViewById(android.R.id.list);
                // 처음엔 선택못하게 설정
                lv1.setEnabled(false);
                RadioButton btn3 = (RadioButton) view.findViewById(android.R.id.button3);
                btn3.setVisibility(View.VISIBLE);
                btn3.setEnabled(true);
                group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case android.R.id.button1:
                                lv1.setEnabled(false);
                                lv1.setVisibility(View.VISIBLE);
                                ((T1ScanDataInfoAdapter) lv1.getAdapter()).notifyDataSetChanged();
                                dlg_.getSubmitButton().setEnabled(true);
                                break;

                            case android.R.id.button2:
                                lv1.setEnabled(true);
                                lv1.setVisibility(View.VISIBLE);
                                ((T1ScanDataInfoAdapter) lv1.getAdapter()).notifyDataSetChanged();
                                int pos = lv1.getCheckedItemPosition();
                                dlg_.getSubmitButton().setEnabled(pos > 0);
                                break;

                            case android.R.id.button3:
                                lv1.setEnabled(true);
                                lv1.setVisibility(View.VISIBLE);
                                ((T1ScanDataInfoAdapter) lv1.getAdapter()).notifyDataSetChanged();
                                lv1.getCheckedItemPosition();
                                dlg_.getSubmitButton().setEnabled(true);
                                break;
                        }
                    }
                });
                // 항목 선택 설정
                lv1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // 어뎁터 생성
                List<T1ScanDataInfo> list1 = engine.getScanDataList();
                mAdapter = new T1ScanDataInfoAdapter(this, list1, lv1);
                lv1.setAdapter(mAdapter);
                // 항목 선택 설정 후 연동해야 되므로 반드시 뒷부분에서 해야됨
                if (lv1.getCount() > 0) {
                    lv1.setItemChecked(0, true);
                }

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view,
                                                      int position, long id) {
                        boolean enable = group.getCheckedRadioButtonId() != android.R.id.button2 ||
                                position > 0;
                        ((T1ScanDataInfoAdapter)parent.getAdapter()).notifyDataSetChanged();
                        dlg_.getSubmitButton().setEnabled(enable);
                    }
                });

                dlg_.setView(view);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dlg_.dismiss();

                        int id = group.getCheckedRadioButtonId();
                        switch (id) {
                            case android.R.id.button1:
                                popUpSelectCountryActivity();
                                break;

                            case android.R.id.button2:
                            {
                                int position = lv1.getCheckedItemPosition();
                                if(position > 0) {
                                    int scanId = list1.get(lv1.getCheckedItemPosition()).mID;
                                    engine.selectScan(scanId);


                                    T1ScanDataInfo info = new T1ScanDataInfo();
                                    engine.getScanData(scanId, info);

                                    ChracterSetManager characterSM = ChracterSetManager
                                            .getCharacterSetManager(RootFragmentActivity.this);
                                    String code = StringUtil.smartString(info.mLangCode);
                                    BNLogger.w("DEBUG", "Load lang code: %s", code);
                                    appDelegate.setSelectedCountryCode(code, false);
                                    characterSM.setCharacterSetByCountry(code);

                                    // EPG 창 화면일 경우 EPG 창 닫기
                                    if(appDelegate.isEpgBack()) {
                                        // EPG 창 취소
                                        BNFragment frag = (BNFragment) mContentView.getSelectedFragment();
                                        frag.navigationFragment.popFragment(true);
                                    }
                                    else {
                                        refreshChannelList();
                                        stopPlayFromAndroidEvent();

                                        channelListChanged = true;

                                        startPlayFromAndroidEvent();
                                    }
                                }
                            }
                            break;

                            case android.R.id.button3:
                            {
                                int position = lv1.getCheckedItemPosition();

                                // 채널 설정을 위한 스캔된 입력 데이터 정보
                                int scanId = list1.get(lv1.getCheckedItemPosition()).mID;
                                engine.selectScan(scanId);

                                T1ScanDataInfo info = new T1ScanDataInfo();
                                engine.getScanData(scanId, info);

                                ChracterSetManager characterSM = ChracterSetManager
                                            .getCharacterSetManager(RootFragmentActivity.this);
                                String code = StringUtil.smartString(info.mLangCode);
                                BNLogger.w("DEBUG", "Load lang code: %s", code);
                                appDelegate.setSelectedCountryCode(code, false);
                                characterSM.setCharacterSetByCountry(code);

                                // EPG 창 화면일 경우 EPG 창 닫기
                                if(appDelegate.isEpgBack()) {
                                    // EPG 창 취소
                                    BNFragment frag = (BNFragment) mContentView.getSelectedFragment();
                                    frag.navigationFragment.popFragment(true);
                                }
                                else {
                                    if (position > 0) {
                                        refreshChannelList();
                                    }

                                    startToAppendScanResult();
                                }
                            }
                            break;
                        }
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });

                dlg_.show();
                break;
            case 6: // AP not available
                dlg_.setThemeTitle(__("msg_ap_title"));
                dlg_.setThemeMessage(__("msg_ap_not_available"));
                dlg_.setThemeCancelBtnVisible(false);
                dlg_.setOKButtonVisible(true);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });
                dlg_.show();
                break;

            case 7: // manual scan
                dlg_.setThemeTitle(__("msg_chm_manual_scan"));
                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_manual_scan_info"), null);
                final TextView rangeText = (TextView) view.findViewById(BNResourceManager.getId("scan_range_textview"));
                final EditText frequencyText = (EditText) view.findViewById(BNResourceManager.getId("manual_scan_frequency"));
                final EditText bandwidthText = (EditText) view.findViewById(BNResourceManager.getId("manual_scan_bandwidth"));
                final EditText countText = (EditText) view.findViewById(BNResourceManager.getId("manual_scan_count"));
                final CheckBox includeCasCheck = (CheckBox) view.findViewById(BNResourceManager.getId("manual_scan_do_include_cas"));

                /* 최신 입력값 로드해오기 */
                ManualScanInfo lastScanInfo = ManualScanInfo.getScanInfo();
                frequencyText.setText("" + lastScanInfo.getFrequency_kHz());
                bandwidthText.setText("" + lastScanInfo.getBandwidth_kHz());
                countText.setText("" + lastScanInfo.getCount());
                includeCasCheck.setChecked(lastScanInfo.doIncludeCAS());

                /* 최신 입력값 반영하여 문자열 갱신 */
                try {
                    Long startFreq = Long.parseLong(frequencyText.getText().toString());
                    final Long band = Long.parseLong(bandwidthText.getText().toString());
                    final Long cnt = Long.parseLong(countText.getText().toString());
                    rangeText.setText(String.format("%d kHz ~ %d kHz", startFreq,
                            startFreq + ((cnt - 1) * band)));
                }
                catch (NumberFormatException e) {
                    BNLogger.e(TAG, "parseint failed #1");
                }

                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        String rangeString = "";
                        if(frequencyText.getText().length() == 0 ||
                                bandwidthText.getText().length() == 0 ||
                                countText.getText().length() == 0) {
                            dlg_.getSubmitButton().setEnabled(false);
                        }
                        else {
                            dlg_.getSubmitButton().setEnabled(true);

                            try {
                                Long startFreq = Long.parseLong(frequencyText.getText().toString());
                                Long band = Long.parseLong(bandwidthText.getText().toString());
                                Long cnt = Long.parseLong(countText.getText().toString());
                                // 주파수 시작값이 양수인지
                                startFreq = (startFreq > 1) ? startFreq : 1;
                                // 주파수 간격이 양수인지
                                band = (band > 1) ? band : 1;
                                // 주파수 개수가 양수인지
                                cnt = (cnt > 1) ? cnt : 1;

                                rangeString = String.format("%d kHz ~ %d kHz", startFreq,
                                        startFreq + ((cnt - 1) * band));
                            }
                            catch (NumberFormatException e) {
                                BNLogger.e(TAG, "parseint failed #2");
                            }
                        }
                        rangeText.setText(rangeString);
                    }
                };
                frequencyText.addTextChangedListener(textWatcher);
                bandwidthText.addTextChangedListener(textWatcher);
                countText.addTextChangedListener(textWatcher);

                dlg_.setView(view);
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();

                        try {
                            Long frequency = Long.parseLong(frequencyText.getText().toString());
                            Long bandwidth = Long.parseLong(bandwidthText.getText().toString());
                            Long count = Long.parseLong(countText.getText().toString());
                            boolean includeCAS = includeCasCheck.isChecked();

                            // 주파수 시작값이 양수인지
                            frequency = (frequency > 1) ? frequency : 1;
                            // 주파수 간격이 양수인지
                            bandwidth = (bandwidth > 1) ? bandwidth : 1;
                            // 주파수 개수가 양수인지
                            count = (count > 1) ? count : 1;

                            RootFragmentActivity.this.startManualScan(frequency, bandwidth, count, includeCAS);
                        }
                        catch (NumberFormatException e) {
                            BNLogger.e(TAG, "parseint failed #3");
                        }
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });

                dlg_.show();
                break;
            case 8: // tethering setup
                dlg_.setThemeTitle(__("msg_tethering_title"));
                dlg_.setThemeMessage(__("msg_tethering_description"));
                view = getLayoutInflater().inflate(BNResourceManager.getLayout("dlg_tethering_setup"), null);

                final EditText editText_SSID = (EditText) view.findViewById(BNResourceManager.getId("edittext_tethering_ssid"));
                final EditText editText_Password = (EditText) view.findViewById(BNResourceManager.getId("edittext_tethering_password"));
                final CheckBox checkBox_ShowPassword = (CheckBox) view.findViewById(BNResourceManager.getId("checkbox_tethering_show_password"));

                /* SSID와 Password를 모두 입력했는지에 따라 Start 버튼 활성/비활성 */
                TextWatcher tetheringSetupTextWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        boolean isAvailableTetheringSSIDInfo = false;
                        if (editText_SSID.getText().length() >= 8) {
                            isAvailableTetheringSSIDInfo = true;
                        }
                        boolean isAvailableTetheringPasswordInfo = false;
                        if (editText_Password.getText().length() >= 8) {
                            isAvailableTetheringPasswordInfo = true;
                        }
                        dlg_.getSubmitButton().setEnabled(isAvailableTetheringSSIDInfo && isAvailableTetheringPasswordInfo);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                editText_SSID.addTextChangedListener(tetheringSetupTextWatcher);
                editText_Password.addTextChangedListener(tetheringSetupTextWatcher);

                checkBox_ShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            editText_Password.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else {
                            editText_Password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                });

                dlg_.setView(view);
                dlg_.getSubmitButton().setEnabled(false); // <- 커스텀 데이타 입력 완료시에만 활성화 됨.
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String ssid = editText_SSID.getText().toString();
                        String password = editText_Password.getText().toString();
                        changemode(HomeNetworkModeUtil.MODE.LOCF, ssid, HomeNetworkModeUtil.ENC_TYPE.WPA, password);

                        try {
                            Thread.sleep(3000);
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }

                        appDelegate.changeToTetheringMode(ssid, password);
                        openDialog(9, true, null);
                    }
                });
                dlg_.setCancelButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });

                dlg_.show();
                break;
            case 9: // tethering almost done
                dlg_.setCancelable(false);
                dlg_.setThemeCancelBtnVisible(false);
                dlg_.setThemeTitle(__("msg_tethering_title"));
                dlg_.setThemeMessage(__("msg_tethering_almost_done"));
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                        appDelegate.exitProgramNormally();
                        terminate();
                    }
                });
                dlg_.show();
                break;
            case 10: // tethering not available
                dlg_.setCancelable(false);
                dlg_.setThemeCancelBtnVisible(false);
                dlg_.setThemeTitle(__("msg_tethering_title"));
                dlg_.setThemeMessage(__("msg_ap_not_available"));
                dlg_.setOKButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg_.dismiss();
                    }
                });
                dlg_.show();
                break;
        }

        if (single) {
            if (singleDlg != null && singleDlg.isShowing()) {
                singleDlg.dismiss();
            }
            singleDlg = dlg_;
        }
    }

}
