/*
 * Collects access point entries in an order-preserving list; the count field is separate and is
 * left unchanged by adding.
 */
package com.fenlavo.brengine;

import java.util.ArrayList;
import java.util.List;

public class TvnbAPList {
    public int count;
    public List<TvnbAPInfo> apInfoList = new ArrayList<TvnbAPInfo>();

    public void addTvnbAPInfo(TvnbAPInfo apInfo) {
        apInfoList.add(apInfo);
    }
}
