package com.lanneno.gruperas.Pojo;

import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.Utils;

import java.io.Serializable;

/**
 * A recommended playlist as the API sends it; songs is how many songs it has.
 */
public class Playlist implements Serializable {

    public String id;
    public String name;
    /**
     * This is a count, not the songs themselves; a missing value reads as 0.
     */
    public int songs;
    public String image1;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSongs() {
        return songs;
    }

    /**
     * The cover at size Config.imageToLoad; "" when there is none, never null.
     */
    public String getImage() {
        // Config.imageToLoad is read on each call, so changing it also affects playlists that are
        // already loaded.
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }
}
