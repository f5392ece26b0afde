package com.lanneno.gruperas.Pojo;

/**
 * The newest version of the app: its version code and the URL where it can be had.
 */
public class NeedUpgrade {

    /**
     * A missing value reads as 0.
     */
    public int versionCode;
    public String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getUrl() {
        return url;
    }
}
