package com.lanneno.gruperas.Pojo;

import java.util.ArrayList;

/**
 * The answer of /full-search.json: the songs, artists and albums that match.
 */
public class DataSearch {

    /**
     * Each list starts empty, so a key missing from the answer gives an empty list rather than
     * null.
     */
    public ArrayList<Song> songs = new ArrayList<>();
    public ArrayList<Artist> artists = new ArrayList<>();
    public ArrayList<Album> albums = new ArrayList<>();

    public ArrayList<Song> getSongsResults() {
        return songs;
    }

    public ArrayList<Artist> getArtistResults() {
        return artists;
    }

    public ArrayList<Album> getAlbumsResults() {
        return albums;
    }
}
