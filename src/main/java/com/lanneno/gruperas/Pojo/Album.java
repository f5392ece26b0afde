package com.lanneno.gruperas.Pojo;

import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.Utils;

import java.io.Serializable;

/**
 * An album as the API sends it. slug is the value its songs carry in their album field.
 */
public class Album implements Serializable {

    public String id;
    public String album;
    public String slug;
    public String artist;
    public String releaseDate;
    public String image1;

    public String getId() {
        return id;
    }

    public String getAlbum() {
        return album;
    }

    public String getSlug() {
        return slug;
    }

    public String getArtist() {
        return artist;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * The cover at size Config.imageToLoad; "" when there is none, never null.
     */
    public String getImage() {
        // Config.imageToLoad is read on each call, so changing it also affects albums that are
        // already loaded.
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }
}
