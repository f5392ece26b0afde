package com.lanneno.gruperas.Pojo;

/**
 * One of our own ads: id is the package name of the advertised app, image the picture's URL.
 */
public class AdvertisingOwn {

    /**
     * Gson fills these fields by name. AdvertisingOwnData checks id against the installed
     * packages.
     */
    public String id;
    public String image;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
