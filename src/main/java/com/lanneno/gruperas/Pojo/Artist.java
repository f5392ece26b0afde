package com.lanneno.gruperas.Pojo;

import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.Utils;

import java.io.Serializable;

/**
 * An artist as the API sends it; image1 is the stored picture URL (ending in "-1.jpg").
 */
public class Artist implements Serializable {

    public String id;
    public String artist;
    public String image1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Gives the stored URL unchanged; getImage gives the sized one.
     */
    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    /**
     * The picture at size Config.imageToLoad; "" when there is none, never null.
     */
    public String getImage() {
        // Config.imageToLoad is read on each call, so changing it also affects artists that are
        // already loaded.
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }
}
