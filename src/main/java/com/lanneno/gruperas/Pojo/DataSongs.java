package com.lanneno.gruperas.Pojo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list of songs, in the server's (popular) order.
 */
public class DataSongs {

    public ArrayList<Song> results = new ArrayList<>();

    public ArrayList<Song> getResults() {
        return results;
    }

    /**
     * A copy: sorted by song name (case-insensitive) when alphabetic, else in the server's order.
     */
    public ArrayList<Song> getResults(boolean alphabetic) {
        // The sort works on this copy, so results and getResults() keep the server's order.
        ArrayList<Song> list = new ArrayList<>(results);
        if (alphabetic) {
            Collections.sort(list, new Comparator<Song>() {
                @Override
                public int compare(Song a, Song b) {
                    // Every song needs a non-null name before the list can be sorted.
                    return a.getSong().compareToIgnoreCase(b.getSong());
                }
            });
        }
        return list;
    }

    /**
     * The first max songs of getResults(alphabetic).
     */
    public ArrayList<Song> getResults(int max, boolean alphabetic) {
        ArrayList<Song> list = getResults(alphabetic);
        // min keeps a max above the size from throwing: max 10 on 4 songs gives all 4. A negative
        // max throws. The result is copied because subList is only a view.
        return new ArrayList<>(list.subList(0, Math.min(max, list.size())));
    }
}
