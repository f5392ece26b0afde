/*
 * ActiveAndroid model for a row of the Songs table, describing one track by its id, title, album,
 * artist, image and media links. Every column is a String with a plain getter and no validation,
 * so any field may be null until set.
 */
package com.lanneno.gruperas.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Songs")
public class Song extends Model {

    @Column(name = "SongId")
    public String songId;

    @Column(name = "Song")
    public String song;

    @Column(name = "Album")
    public String album;

    @Column(name = "Image1")
    public String image1;

    @Column(name = "Artist")
    public String artist;

    @Column(name = "ArtistId")
    public String artistId;

    @Column(name = "Mp3")
    public String mp3;

    @Column(name = "Url")
    public String url;

    /**
     * Duration is kept as text, so a caller that needs a number must parse it first.
     */
    @Column(name = "Duration")
    public String duration;

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public String getDuration() {
        return duration;
    }

    public String getImage1() {
        return image1;
    }

    public String getMp3() {
        return mp3;
    }

    public String getSong() {
        return song;
    }

    public String getUrl() {
        return url;
    }

    public String getSongId() {
        return songId;
    }

}
