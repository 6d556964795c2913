/*
 * Holds the parameters of one manual channel scan (start frequency and bandwidth in kHz, a channel
 * count, a CAS flag, a profile and a PLP id) and passes them between Android components as a
 * Parcelable. The parcel constructor and writeToParcel must use the same field order, and CREATOR
 * unparcels through that constructor. One static instance remembers the last scan settings:
 * setScanInfo replaces it, and getScanInfo rebuilds the default (538000 kHz, 8000 kHz, one
 * channel, no CAS) whenever it is null.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.advancedscan;

import android.os.Parcel;
import android.os.Parcelable;

public class ManualScanInfo implements Parcelable {
    /**
     * Frequency and bandwidth are kept in kHz as boxed Longs, and so is count; a null here throws
     * NullPointerException on unboxing in the Hz getters, toInfoString and writeToParcel.
     */
    private Long frequency_kHz;
    private Long bandwidth_kHz;
    private Long count;
    /**
     * Stored as an int flag, where any nonzero value means include CAS (see doIncludeCAS); the
     * boolean constructors store 1 or 0.
     */
    private int includeCAS;
    private int profile;
    private int plpId;

    /**
     * Process-wide last-used settings. The default here has includeCAS 0, unlike the no-arg
     * constructor, which sets 1.
     */
    private static ManualScanInfo lastScanInfo = new ManualScanInfo(538000L, 8000L, 1L, false);

    /**
     * Defaults with CAS included; profile and plpId keep Java's default of 0.
     */
    public ManualScanInfo() {
        this.frequency_kHz = 538000L;
        this.bandwidth_kHz = 8000L;
        this.count = 1L;
        this.includeCAS = 1;
    }

    public ManualScanInfo(Parcel in) {
        // 순서 중요.
        this.frequency_kHz = in.readLong();
        this.bandwidth_kHz = in.readLong();
        this.count = in.readLong();
        this.includeCAS = in.readInt();
        this.profile = in.readInt();
        this.plpId = in.readInt();
    }

    public ManualScanInfo(Long frequency_kHz, Long bandwidth_kHz, Long count, int includeCAS) {
        this.frequency_kHz = frequency_kHz;
        this.bandwidth_kHz = bandwidth_kHz;
        this.count = count;
        this.includeCAS = includeCAS;
    }

    public ManualScanInfo(Long frequency_kHz, Long bandwidth_kHz, Long count, boolean includeCAS) {
        this.frequency_kHz = frequency_kHz;
        this.bandwidth_kHz = bandwidth_kHz;
        this.count = count;
        this.includeCAS = includeCAS ? 1 : 0;
    }

    public ManualScanInfo(Long frequency_kHz, Long bandwidth_kHz, Long count, boolean includeCAS, int profile, int plpId) {
        this.frequency_kHz = frequency_kHz;
        this.bandwidth_kHz = bandwidth_kHz;
        this.count = count;
        this.includeCAS = includeCAS ? 1 : 0;
        this.profile = profile;
        this.plpId = plpId;
    }

    /**
     * 주파수 값을 얻는다. 단위는 Hz 로서 1000을 곱하여 반환한다.
     */
    public Long getFrequency() {
        // Example: 538000 kHz times 1000 gives 538000000 Hz.
        return this.frequency_kHz * 1000;
    }

    /**
     * 대역폭을 얻는다. 단위는 Hz 로서 1000을 곱하여 반환한다.
     */
    public Long getBandwidth() {
        return this.bandwidth_kHz * 1000;
    }

    public Long getFrequency_kHz() {
        return frequency_kHz;
    }

    public void setFrequency_kHz(Long frequency_kHz) {
        this.frequency_kHz = frequency_kHz;
    }

    public Long getBandwidth_kHz() {
        return bandwidth_kHz;
    }

    public void setBandwidth_kHz(Long bandwidth_kHz) {
        this.bandwidth_kHz = bandwidth_kHz;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public int getIncludeCAS() {
        return includeCAS;
    }

    public void setIncludeCAS(int includeCAS) {
        this.includeCAS = includeCAS;
    }

    public boolean doIncludeCAS() {
        return this.includeCAS != 0;
    }

    /**
     * Shows only the kHz values and the count; CAS, profile and plpId are left out.
     */
    public String toString() {
        return "frequency=" + this.frequency_kHz + "; " + "bandwidth=" + this.bandwidth_kHz + "; " + "count=" + this.count + "; ";
    }

    public String toInfoString() {
        // Unlike toString, this reports Hz: the default instance yields
        // "start=538000000;bandwidth=8000000;count=1; ".
        return new StringBuilder("start=").append(this.frequency_kHz * 1000).append(";")
                .append("bandwidth=").append(this.bandwidth_kHz * 1000).append(";")
                .append("count=").append(this.count).append("; ")
                .toString();
    }

    public static void setScanInfo(ManualScanInfo scanInfo) {
        lastScanInfo = scanInfo;
    }

    /**
     * Returns the stored instance itself, so setters called on the result change the shared
     * settings for every later caller.
     */
    public static ManualScanInfo getScanInfo() {
        if (lastScanInfo == null) {
            lastScanInfo = new ManualScanInfo(538000L, 8000L, 1L, false);
        }
        return lastScanInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 순서 중요
        dest.writeLong(this.frequency_kHz);
        dest.writeLong(this.bandwidth_kHz);
        dest.writeLong(this.count);
        dest.writeInt(this.includeCAS);
        dest.writeInt(this.profile);
        dest.writeInt(this.plpId);
    }

    public static final Creator<ManualScanInfo> CREATOR = new Creator<ManualScanInfo>() {
        @Override
        public ManualScanInfo createFromParcel(Parcel parcel) {
            return new ManualScanInfo(parcel);
        }

        @Override
        public ManualScanInfo[] newArray(int size) {
            return new ManualScanInfo[size];
        }
    };

    public int getPlpId() {
        return plpId;
    }

    public void setPlpId(int plpId) {
        this.plpId = plpId;
    }

    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }
}
