package com.lanneno.gruperas.Pojo;

import java.util.ArrayList;

/**
 * A list of artists; callers read the field directly.
 */
public class DataArtists {

    /**
     * Starts empty, so a missing "artists" key still leaves a list rather than null.
     */
    public ArrayList<Artist> artists = new ArrayList<>();
}
