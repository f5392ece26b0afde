/*
 * ActiveAndroid model for a row of the Playlists table, holding a playlist's name and a stored
 * song count that this class never updates itself.
 */
package com.lanneno.gruperas.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Playlists")
public class Playlist extends Model {

    @Column(name = "Name")
    public String name;

    @Column(name = "TotalSongs")
    public int totalSongs;

    public int getTotalSongs() {
        return totalSongs;
    }

    public String getName() {
        return name;
    }
}
