/*
 * ActiveAndroid model for one row of the Artists table: an artist's id, display name and image,
 * all stored as strings and read back through plain getters.
 */
package com.lanneno.gruperas.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Artists")
public class Artist extends Model {

    @Column(name = "ArtistId")
    public String artistId;

    @Column(name = "artist")
    public String artist;

    @Column(name = "Image")
    public String image;

    public String getArtistId() {
        return artistId;
    }

    public String getArtist() {
        return artist;
    }

    public String getImage() {
        return image;
    }
}
