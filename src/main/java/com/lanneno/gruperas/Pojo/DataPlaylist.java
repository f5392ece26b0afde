/*
 * Wraps a response's playlists; getResults returns the list itself, not a copy.
 */
package com.lanneno.gruperas.Pojo;

import java.util.ArrayList;

public class DataPlaylist {

    public ArrayList<Playlist> results = new ArrayList<>();

    public ArrayList<Playlist> getResults() {
        return results;
    }
}
