/*
 * Keeps the receiver unit type and related settings in static fields and turns them into the
 * semicolon-separated key=value strings the engine takes to start, connect and scan. Every builder
 * reads unitType through getUnitType or isFilePlay, so setUnitType or switchToFileMode must run
 * before the strings are built, and any later change alters what each following call produces.
 * getUnitMode always returns DVBT, so every standard field comes out as dvb-t. Scan strings come
 * in several forms: live or file, country-based, manual with or without profile and PLP id, cable,
 * satellite, and a fixed-parameter Brazil scan.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.brengine;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.fenlavo.brengine.BREngine;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants.ReceiverType;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization.CountryChannelListInfo;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone.PrepareWifiActivity;

/**
 * Engine wrapper class.
 * Static method 만 존재함.
 */
public final class BREngineAdapter {
    /**
     * Selects the connect-string and port logic: the two WiFi types differ only by port, USB adds
     * a microcode id, and FILE reads recorded input instead of a tuner.
     */
    public static enum UNIT_TYPE {
        DVBT_WIFI_PORT9961, // wifi unit (port number 9961)
        DVBT_WIFI_PORT9981, // wifi unit (port number 9981)
        DVBT_USB_GLAD_GM,   // usb unit
        DVBT_FILE,          // file unit
    }
    public static enum UNIT_MODE {
        DVBT, // dvb-t
        ONESEG_BRZ, // 1seg for brazil
    }

    /**
     * Shared mutable state that every string builder reads; it defaults to WiFi on port 9961.
     */
    public static UNIT_TYPE unitType = UNIT_TYPE.DVBT_WIFI_PORT9961; // default
    public static final UNIT_TYPE getUnitType() { return unitType; }

    public final static void setUnitType(UNIT_TYPE type) {
        unitType = type;

        // Only the 9981 type sets the flag. Choosing any other type leaves the flag as it was, so
        // once it is true it stays true.
        if (unitType == UNIT_TYPE.DVBT_WIFI_PORT9981) {
            skipFirmwareCheck = true;
        }
    }

    public static final UNIT_MODE getUnitMode() { return UNIT_MODE.DVBT; }
    public static final boolean isFilePlay() { return unitType == UNIT_TYPE.DVBT_FILE; }
    /**
     * Forces file input and skips the firmware check, so later init and scan strings use their
     * file variants.
     */
    public final static void switchToFileMode() {
        BNLogger.i("BREngineAdapter", "Switch to file mode...");
        unitType = UNIT_TYPE.DVBT_FILE;
        skipFirmwareCheck = true;
    }

    public static java.lang.String selectedSSID;
    public static boolean skipFirmwareCheck = false;
    /**
     * In milliseconds, 30000 by default.
     */
    public static int wifiConnectionTimeoutMilli = 30000; // default value
    public static List<ScanResult> scanResultList = new ArrayList<>();

    public final static BREngine.JCFG_STANDARD getEngineStandard() { return BREngine.JCFG_STANDARD.DVBT; }
    public final static int getChannelListStandard() { return 1; }
    public final static String getStorageFilename() throws Exception {
        return "chinfo_DVBT.dat";
    }

    public final static String getDebugFilePath() throws Exception {
        return "file=/sdcard/dvbt; multi=1; ";
    }

    public static boolean isFoundOthers = false;

    // media 입장에서는 공통적으로 사용하는 wifi mode 용 spawn 인자들임.
    public final static String getWifiEngineInitString(ReceiverType receiver_type) {
        String init_string = "";
        // Only the receiver token depends on receiver_type, and file mode overrides it to "file"
        // in every branch. For a default type on live input, the result starts "storage=file;
        // standard=dvb-t;" and ends "supportrecording=1; ".
        switch (receiver_type) {
            case SATIP_DVBS:
            case SATIP_DVBT:
                init_string = String.format(
                        "storage=%s; standard=%s; receiver=%s; demuxer=%s; decoder=%s; supportrecording=%d; ",
                        "file",
                        getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                        isFilePlay() ? "file" : "sat-ip",
                        getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                        "mgffmpeg-android",
                        1 // default (1:: support, 0:: not support)
                );
                break;

            case MERON:
                init_string = String.format(
                        "storage=%s; standard=%s; receiver=%s; demuxer=%s; decoder=%s; supportrecording=%d; ",
                        "file",
                        getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                        isFilePlay() ? "file" : "siano-udp",
                        getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                        "mgffmpeg-android",
                        1 // default (1:: support, 0:: not support)
                );
                break;

            default:
                init_string = String.format(
                        "storage=%s; standard=%s; receiver=%s; demuxer=%s; decoder=%s; supportrecording=%d; ",
                        "file",
                        getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                        isFilePlay() ? "file" : "tivizen",
                        getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                        "mgffmpeg-android",
                        1 // default (1:: support, 0:: not support)
                );

                BNLogger.i("init string : "+init_string);
        }

        BNLogger.i("PrepareActivity", "Engine init string: %s", init_string);
        return init_string;
    }

    /**
     * Passes a null device, so the WiFi types fall through to the default URL.
     */
    public final static String getEngineConnectString(final int microcode_resid) throws Exception {
        return getEngineConnectString(null, microcode_resid);
    }

    /**
     * Chains to the three-argument form with a null context.
     */
    public final static String getEngineConnectString(PrepareWifiActivity.SearchedDevice searchedDevice, int microcode_resid) throws Exception {
        return getEngineConnectString(searchedDevice, microcode_resid, null);
    }

    /**
     * Builds the engine connect string for the current unit type.
     */
    public final static String getEngineConnectString(PrepareWifiActivity.SearchedDevice searchedDevice, int microcode_resid, final Context context) throws Exception {
        String connect_string = "";

        switch (getUnitType()) {
            case DVBT_WIFI_PORT9961:
            case DVBT_WIFI_PORT9981:
                // Device type 1 gets a full device URL built from its address and port. Types 2
                // and 3 get only a server address. Any other type, or a null device, falls through
                // to the fixed default URL below, whose port comes from getEnginePortString (9961
                // or 9981).
                if (searchedDevice != null) {
                    switch (searchedDevice.type) {
                        case 1:
                            if (context != null) {
                                AppDelegate delegate = (AppDelegate) context.getApplicationContext();
                            }
                            connect_string = String.format(
                                    "standard=%s; deviceUrl=http://%s:%d/tvnb;",
                                    getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                                    searchedDevice.ipAddr, searchedDevice.portNumber);
                            return connect_string;

                        case 2:
                        case 3:
                            connect_string = String.format(
                                    "standard=%s; serverIp=%s;",
                                    getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                                    searchedDevice.ipAddr);
                            return connect_string;
                    }
                }
                // no device given, or a device type without its own connect string
                connect_string = String.format("standard=%s; deviceUrl=http://192.168.16.30:%s/tvnb",
                        getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                        getEnginePortString());
                break;

            case DVBT_USB_GLAD_GM:
                // Example: microcode_resid 5 yields "standard=dvb-t; microcodeResId=5". A value of
                // -1 means no microcode id and leaves only "standard=dvb-t; ".
                connect_string = getUnitMode() == UNIT_MODE.DVBT ? "standard=dvb-t; " : "standard=1seg-brz; ";
                if (microcode_resid != -1) {
                    connect_string += "microcodeResId=" + microcode_resid;
                }
                break;

            case DVBT_FILE:
                // File input needs no connection parameters, so the string is empty.
                connect_string = "";
                break;

            default:
                throw new Exception("Unknwon Unit Type");
        }

        return connect_string;
    }

    public final static String getUsbEngineInitString() {
        String init_string = String.format(
                "storage=%s; standard=%s; receiver=%s; demuxer=%s; decoder=%s; supportrecording=%d; ",
                "file",
                getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                isFilePlay() ? "file" : "android-usb-sony",
                getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz",
                "mgffmpeg-android",
                1 // default (1:: support, 0:: not support)
        );
        BNLogger.i("init string : "+init_string);
        return init_string;
    }

    /**
     * Throws for any non-WiFi type; getEngineConnectString calls it only from its WiFi branch.
     */
    public final static String getEnginePortString() throws Exception {
        switch (getUnitType()) {
            case DVBT_WIFI_PORT9961: return "9961";
            case DVBT_WIFI_PORT9981: return "9981";
        }

        throw new Exception("Unknwon Unit Type");
    }

    /**
     * Example: transponderIndex 3 with clearStorage true gives
     * "standard=dvb-t;type=cable;transponderIndex=3;timeout=60000;clearstorage=1", with no
     * trailing semicolon.
     */
    public final static String getEngineScanStringDVBC(int transponderIndex, boolean clearStorage) throws Exception{
        StringBuffer sb = new StringBuffer();

        sb.append(String.format(                "standard=%s;",
                getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz"));
        sb.append(String.format(                "type=cable;"));
        sb.append(String.format(                "transponderIndex=%d;", transponderIndex));
        sb.append(String.format(                "timeout=%d;", 60000));
        sb.append(String.format(                "clearstorage=%d", clearStorage ? 1 : 0));
        BNLogger.i("TAG", "dvb-c scan param=%s", sb.toString());

        return sb.toString();
    }

    /**
     * Same layout as the cable string, but with type=satellite, satIndex and a 40000 ms timeout.
     */
    public final static String getEngineScanStringSatellite(int satIndex, boolean clearStorage) throws Exception{
        StringBuffer sb = new StringBuffer();

        sb.append(String.format(                "standard=%s;",
                getUnitMode() == UNIT_MODE.DVBT ? "dvb-t" : "1seg-brz"));
        sb.append(String.format(                "type=satellite;"));
        sb.append(String.format(                "satIndex=%d;", satIndex ));
        sb.append(String.format(                "timeout=%d;", 40000));
        sb.append(String.format(                "clearstorage=%d", clearStorage == true ? 1 : 0));

        return sb.toString();
    }

    /**
     * Delegates to CountryChannelListInfo, choosing the file or live builder by isFilePlay and
     * passing clearStorage and scan_type through unchanged.
     */
    public final static String getEngineScanString(final int clearStorage, final int scan_type) throws Exception{
        String scanString = "";
        if (isFilePlay()) {
            scanString = CountryChannelListInfo.getScanParamForFile(clearStorage, scan_type);
        } else {
            scanString = CountryChannelListInfo.getScanParam(clearStorage, scan_type);
        }
        return scanString;
    }

    /**
     * Takes Hz, not kHz, so callers convert first, for example through
     * ManualScanInfo.getFrequency. With 538000000, 8000000, count 1, clearStorage 1 and getCAS
     * true on live input, the result is
     * "type=air;start=538000000;bandwidth=8000000;count=1;timeout=40000;clearstorage=1;includecas=1".
     */
    public final static String getEngineManualScanString(final Long freq_start_Hz, final Long bandwidth_Hz, final Long count,
                                                         final boolean getCAS, final int clearStorage) throws Exception{

        String scanString = "";
        if (isFilePlay()) {
            scanString = "type=file;file=/sdcard/dvbt; multi=1;start="
                    + freq_start_Hz + ";bandwidth=" + bandwidth_Hz + ";count=" + count + ";timeout=40000;clearstorage="+clearStorage+";";
        } else {
            scanString = "type=air;start="
                    + freq_start_Hz + ";bandwidth=" + bandwidth_Hz + ";count=" + count + ";timeout=40000;"+"clearstorage="+clearStorage+";";
        }

        // CAS is only ever switched on here. When getCAS is false, no includecas key is written at
        // all, rather than includecas=0.
        if( getCAS ) scanString += "includecas=1";

        return scanString;
    }

    /**
     * Same as getEngineManualScanString, except that the live string adds profile and plpId after
     * clearstorage, for example "...clearstorage=0;profile=1;plpId=0;"; the file string leaves
     * both out.
     */
    public final static String getEngineManualScanStringForLEO(final Long freq_start_Hz, final Long bandwidth_Hz, final Long count,
                                                         final boolean getCAS, final int clearStorage, int profile, int plpId) throws Exception{

        String scanString = "";
        if (isFilePlay()) {
            scanString = "type=file;file=/sdcard/dvbt; multi=1;start="
                    + freq_start_Hz + ";bandwidth=" + bandwidth_Hz + ";count=" + count + ";timeout=40000;clearstorage="+clearStorage+";";
        } else {
            scanString = "type=air;start="
                    + freq_start_Hz + ";bandwidth=" + bandwidth_Hz + ";count=" + count + ";timeout=40000;clearstorage="+clearStorage+";profile="+profile+";plpId="+plpId+";";
        }

        if( getCAS ) scanString += "includecas=1";

        return scanString;
    }

    /**
     * Uses fixed values: start 473143000 Hz, bandwidth 6000000 Hz, count 56 and a 15000 ms
     * timeout. clearStorage only toggles the final clearstorage value between 1 and 0.
     */
    public final static String getEngineScanStringForBrazil(boolean clearStorage) throws Exception {
        String scan_string = "";

        // Only the 9961 WiFi type and USB get the air scan; the 9981 WiFi type reaches the
        // exception below.
        if (getUnitType() == BREngineAdapter.UNIT_TYPE.DVBT_WIFI_PORT9961 ||
                getUnitType() == BREngineAdapter.UNIT_TYPE.DVBT_USB_GLAD_GM) {
            if (clearStorage) {
                scan_string =
                        "type=air; multi=1; start=473143000; bandwidth=6000000; count=56; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=1";
            } else {
                scan_string =
                        "type=air; multi=1; start=473143000; bandwidth=6000000; count=56; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=0";
            }
        } else if (getUnitType() == UNIT_TYPE.DVBT_FILE) {
            if (clearStorage) {
                // The file variant splices the segment returned by getDebugFilePath in after
                // "type=file; " and before the shared fields.
                scan_string =
                        "type=file; "+getDebugFilePath()+" multi=1; start=473143000; bandwidth=6000000; count=56; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=1";
            } else {
                scan_string =
                        "type=file; "+getDebugFilePath()+" multi=1; start=473143000; bandwidth=6000000; count=56; skip-pat-check=1; register-no-si-channel=1; defaultname=Unknown; timeout=15000; clearstorage=0";
            }
        } else {
            throw new Exception("Unknwon Unit Type");
        }

        return scan_string;
    }
}
