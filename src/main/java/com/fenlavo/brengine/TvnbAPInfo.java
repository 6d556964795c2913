/*
 * Holds one scanned Wi-Fi access point as plain public fields, with int constants for the adhoc
 * and managed network types and four encryption levels.
 */
package com.fenlavo.brengine;

public class TvnbAPInfo {
    public String Ssid;
    public byte[] Bssid;
    public int Channel;
    public int Encryption;
    public int SignalStrength;
    public int Type;

    public static final int TVNB_WIFI_TYPE_ADHOC = 0;
    public static final int TVNB_WIFI_TYPE_MANAGED = 1;

    public static final int TVNB_WIFI_ENC_NONE = 0;
    public static final int TVNB_WIFI_ENC_WEP = 1;
    public static final int TVNB_WIFI_ENC_WPA = 2;
    public static final int TVNB_WIFI_ENC_WPA2 = 3;

}
