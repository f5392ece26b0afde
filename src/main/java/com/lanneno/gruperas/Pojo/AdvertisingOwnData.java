/*
 * Filters the own-ad list down to ads whose package is not installed on the device, building a
 * fresh list on each call so results itself stays whole.
 */
package com.lanneno.gruperas.Pojo;

import android.content.Context;

import com.lanneno.gruperas.extras.Utils;

import java.util.ArrayList;

public class AdvertisingOwnData {

    public ArrayList<AdvertisingOwn> results = new ArrayList<>();

    /**
     * The ads whose app is not installed on this device yet.
     */
    public ArrayList<AdvertisingOwn> getResults(Context context) {
        ArrayList<AdvertisingOwn> list = new ArrayList<>();
        // Keeps the order of results; an empty results gives an empty list.
        for (AdvertisingOwn ad : results) {
            if (!Utils.isPackageInstalled(ad.getId(), context)) {
                list.add(ad);
            }
        }
        return list;
    }
}
