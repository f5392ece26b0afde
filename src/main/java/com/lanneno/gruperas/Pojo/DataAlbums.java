/*
 * Wraps a response's album list; results starts empty, not null.
 */
package com.lanneno.gruperas.Pojo;

import java.util.ArrayList;

public class DataAlbums {

    public ArrayList<Album> results = new ArrayList<>();

    public ArrayList<Album> getResults() {
        return results;
    }
}
