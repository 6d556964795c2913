/*
 * Builds a country list from region codes, pairing each code with its display name and sorting the
 * pairs by that name. Callers then convert between positions in that sorted list and country
 * codes. Satellite and transponder lists work the same way, converting a list position to the
 * index stored in the entry, and for transponders back again. Position-based lookups only line up
 * if the caller uses positions from the name lists this class returns, because each getter and its
 * matching index method walk the same list in the same order.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.localization;

import com.fenlavo.brengine.BREngine;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import kr.co.brivivex.baristar.util.BNLogger;

public class CountryListInfo {

    private static final String TAG = SelectCountryFragment.class.getSimpleName();
    private ArrayList<CountryInfo> countryList = new ArrayList<>();
    private ArrayList<SatelliteInfo> satelliteList = new ArrayList<>();
    private ArrayList<TransponderInfo> transponderList = new ArrayList<>();

    // 국가목록 특정 국가들을 위한 Array
    private ArrayList<CountryInfo> countryListForAmerica = new ArrayList<>();

    private BREngine engine;

    public CountryListInfo(BREngine engine, String[] countryArray) {

        this.engine = engine;

        // 국가명을 가져와서 국가 코드와 연결한다.
        for (int i = 0; i < countryArray.length; i++) {
            // A Locale with an empty language and the code as its country yields a country name in
            // the JVM's default locale. For example, "DE" gives "Germany" when the default locale
            // is English.
            Locale l = new Locale("", countryArray[i]);
            String countryName = l.getDisplayCountry();

            BNLogger.i(TAG, "%s\t%s", countryArray[i], countryName);
            countryList.add(new CountryInfo(countryArray[i], countryName));
        }

        // 국가 목록을 오름차순으로 정렬한다.
        Collections.sort(countryList, new Comparator<CountryInfo>() {
            @Override
            public int compare(CountryInfo c1, CountryInfo c2) {
                int i = 0;
                try {
                    // PRIMARY strength ignores case and accent differences when comparing names.
                    // Names that compare equal, or pairs where the comparison throws and 0 is
                    // returned, keep their input order because Collections.sort is stable.
                    Collator collator = Collator.getInstance();
                    collator.setStrength(Collator.PRIMARY);
                    i = collator.compare(c1.countryName, c2.countryName);
                } catch (Exception e) {

                }
                return i;
            }
        });

        // Transponder entries are ordered by name with the same collation rule, so
        // getCountryNameListDVBC returns names in that sorted order.
        Collections.sort(transponderList, new Comparator<TransponderInfo>() {
            @Override
            public int compare(TransponderInfo t1, TransponderInfo t2) {

                int i = 0;
                try {
                    Collator collator = Collator.getInstance();
                    collator.setStrength(Collator.PRIMARY);

                    i = collator.compare(t1.name, t2.name);
                } catch (Exception e) {

                }
                return i;
            }
        });
    }

    /**
     * Position i in the returned list matches position i for getSelectedTransponderIndex and
     * getTransponderInfo.
     */
    public List<String> getCountryNameListDVBC()
    {
        List<String> list = new ArrayList<>();
        for(TransponderInfo i : transponderList)
        {
            list.add(i.name);
        }
        return list;
    }

    public List<String> getCountryNameListSatellite()
    {
        List<String> list = new ArrayList<>();
        for(SatelliteInfo i : satelliteList)
        {
            list.add(i.name);
        }
        return list;
    }

    public List<String> getCountryNameList()
    {
        List<String> listData = new ArrayList<String>();
        for (CountryInfo country : countryList) {
            listData.add(country.countryName);
        }
        return listData;
    }

    /**
     * Does a linear, case-sensitive search for the code and returns its position in the
     * name-sorted list, or -1 if no entry matches. A null argument throws NullPointerException
     * from equals.
     */
    public int getSelectedCountryIndex(String locale)
    {
        int nIndex = 0;
        for (CountryInfo country : countryList) {
            if(locale.equals(country.countryCode)){
                return nIndex;
            }
            nIndex++;
        }
        return -1;
    }

    /**
     * An out-of-range index returns null instead of throwing, unlike the satellite and transponder
     * getters below.
     */
    public String getSelectedCountryCode(int index) {
        String countryCode = null;

        if (index >= 0 && index < countryList.size()) {
            countryCode = countryList.get(index).countryCode;
        }
        return countryCode;
    }

    private class CountryInfo {
        public String countryCode;
        public String countryName;

        public CountryInfo(String code, String name) {
            countryCode = code;
            countryName = name;
        }
    }

    public static class SatelliteInfo {
        public int index;
        public String name;
        public int freqCount;

        public SatelliteInfo(int idx, String name, int freqCount)
        {
            this.index = idx;
            this.name = name;
            this.freqCount = freqCount;
        }
    }

    /**
     * Maps a list position to the index stored in that entry. It throws IndexOutOfBoundsException
     * if the position is out of range.
     */
    public int getSelectedSatelliteIndex(int nIndex) {
        return satelliteList.get(nIndex).index;
    }

    public SatelliteInfo getSatelliteInfo(int nindex)
    {
        return satelliteList.get(nindex);
    }

    /**
     * Reverses getSelectedTransponderIndex by returning the first position whose stored index
     * equals the argument. For example, with stored indexes [7, 3], an argument of 3 returns 1,
     * and an unmatched value returns -1.
     */
    public int getSelectedTransponderViewIndex(int transponderEngineIndex) {
        int nIndex = 0;
        for (TransponderInfo transponderInfo : transponderList) {
            if(transponderEngineIndex == transponderInfo.index){
                return nIndex;
            }
            nIndex++;
        }
        return -1;
    }

    public int getSelectedTransponderIndex(int nIndex) {
        return transponderList.get(nIndex).index;
    }

    /**
     * The index field is the value getSelectedTransponderViewIndex matches against, separate from
     * the entry's position in the sorted list.
     */
    public static class TransponderInfo {
        public int index;
        public String name;
        public int freqCount;

        public TransponderInfo(int idx, String name, int freqCount)
        {
            this.index = idx;
            this.name = name;
            this.freqCount = freqCount;
        }
    }

    public TransponderInfo getTransponderInfo(int nindex)
    {
        return transponderList.get(nindex);
    }
}
