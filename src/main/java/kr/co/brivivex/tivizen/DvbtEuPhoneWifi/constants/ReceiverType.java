package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants;

/** the kind of Wi-Fi receiver the engine is started for (in the order of BREngine.DeviceFinder.DT_*) */
public enum ReceiverType {
    TIVIZEN,
    SATIP_DVBS,
    SATIP_DVBT,
    /**
     * PrepareWifiActivity.initEngine never picks MERON; any unmapped device type falls back to
     * TIVIZEN.
     */
    MERON
}
