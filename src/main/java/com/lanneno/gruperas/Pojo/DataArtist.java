package com.lanneno.gruperas.Pojo;

/**
 * One artist; results is null when the id is unknown.
 */
public class DataArtist {

    public Artist results;

    public Artist getResults() {
        // Can be null, so check it before reading any field.
        return results;
    }
}
