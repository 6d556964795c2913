package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan;

/**
 * The two append modes run a limited extended scan after the first scan.
 */
public enum ScanMode {
    /**
     * 기존의 현재 국가에 맞는 스캔
     */
    Normal,

    /**
     * Normal 스캔 후의 확장 제한 스캔
     */
    AppendScan,

    /**
     * ManualScanInfo 에 입력된 정보를 바탕으로 하는 스캔
     */
    ManualScan,

    /**
     * ManualScan + AppendScan<br>
     * ManualScanInfo 스캔 후 확장 제한된 Append Scan을 진행한다.
     */
    ManualWithAppendScan
}
