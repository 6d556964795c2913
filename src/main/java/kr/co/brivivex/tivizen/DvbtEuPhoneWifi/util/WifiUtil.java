/*
 * Classifies the capabilities string of a Wi-Fi scan result into a security type, and looks up a
 * saved network configuration by SSID. A single shared instance comes from getInstance. It holds
 * no state, so its methods can be called in any order.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtil {
    private static final WifiUtil instance = new WifiUtil();

    private WifiUtil() {
    }

    public static WifiUtil getInstance() {
        return instance;
    }

    public enum SECURE_TYPE {
        OPEN(""),
        WEP("WEP"),
        PSK("PSK"),
        EAP("EAP"),
        ;

        private String keyword;
        SECURE_TYPE(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }
    }

    public SECURE_TYPE convertToSecureType(String capabilities) {
        String upperCapabilities = capabilities.toUpperCase();
        final SECURE_TYPE[] secureTypes = SECURE_TYPE.values();

        // Walks the types from last to first and stops before index 0. EAP is therefore tested
        // before PSK and WEP, and OPEN, whose empty keyword would match anything, is only the
        // fallback. For example, "[WPA2-PSK-CCMP][ESS]" gives PSK.
        for (int i = secureTypes.length - 1; i > 0; i--) {
            if (upperCapabilities.contains(secureTypes[i].getKeyword())) {
                return secureTypes[i];
            }
        }
        return SECURE_TYPE.OPEN;
    }

    public boolean isSecure(String capabilities) {
        return (convertToSecureType(capabilities) != SECURE_TYPE.OPEN);
    }

    /**
     * 등록된 configuration 정보를 검색
     *
     * @param wifi
     * @param targetSsid - removeQuote 정리된 문자열을 /* SSID 로 사용함.
     * @return 설정이 존재하면 null이 아닌 값이 반환
     */
    public WifiConfiguration findWifiConfiguration(WifiManager wifi, String targetSsid) {
        final List<WifiConfiguration> configs = wifi.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }

        for (WifiConfiguration config : configs) {
            // Both names pass through StringUtil.removeQuote before the comparison, and the first
            // saved configuration that matches is returned.
            if (StringUtil.removeQuote(config.SSID).equals(StringUtil.removeQuote(targetSsid))) {
                return config;
            }
        }

        return null;
    }

    /**
     *
     *
     * @param wifi
     * @param targetSsid - removeQuote 정리된 문자열을 /* SSID 로 사용함.
     * @return  >= 0 valid networkId, -1 not exists targetSsid configuration
     */
    public int findNetworkId(WifiManager wifi, String targetSsid) {
        final WifiConfiguration wifiConfiguration = findWifiConfiguration(wifi, targetSsid);
        // A missing configuration list or no match gives -1.
        return (wifiConfiguration != null) ? wifiConfiguration.networkId : -1;
    }

    /**
     * 엔터프라이즈 보안 방식인지 체크
     * @param capabilities
     * @return
     */
    public boolean isEnterprise(String capabilities) {
        // Case-sensitive and needs hyphens on both sides, so "[WPA2-EAP-CCMP]" matches while a
        // bare "EAP" does not.
        return capabilities.contains("-EAP-");
    }
}
