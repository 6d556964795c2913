package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import kr.co.brivivex.baristar.ui.BNPrepareActivity;

// Only the type and the SearchedDevice that BREngineAdapter reads stand here yet; the start flow (issue 10) fills it.
public class PrepareWifiActivity extends BNPrepareActivity {

    /** a receiver found by the engine's device finder */
    public static class SearchedDevice {
        public int type;
        public String ipAddr;
        public int portNumber;
    }
}
