package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.constants;

public class Constants {

    public enum PACKAGE_ID {
        EU_DVBT_WIFI,
        EU_DVBT_USB
    }

    /** the receiver this build runs with (the launcher is the Wi-Fi one) */
    public static PACKAGE_ID APP_PACKAGE_ID = PACKAGE_ID.EU_DVBT_WIFI;

    /**
     * This reads the public mutable field, so any assignment to APP_PACKAGE_ID changes what it
     * returns.
     */
    public static PACKAGE_ID getPackageId() {
        return APP_PACKAGE_ID;
    }

    public enum PlayMode {
        CHANNEL
    }

    /** activities started for a result; the ordinal is the request code */
    public enum DialogActivityType {
        AUTO_CHANNEL_SCAN,
        SELECT_COUNTRY_TYPE,
        DETAIL_SETTINGS
    }
}
