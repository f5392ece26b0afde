/*
 * ActiveAndroid model for one song entry inside a saved playlist. It holds the same song fields as
 * Song (ids, title, album, artist, image and media links) in the PlaylistSongs table, and exposes
 * most of them through getters.
 */
package com.lanneno.gruperas.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "PlaylistSongs")
public class PlaylistSong extends Model {

    /**
     * Links the entry to its owning Playlist row. The CASCADE action makes the database delete
     * these entries when that playlist row is deleted, so none are left pointing at a missing
     * playlist.
     */
    @Column(name = "Playlist", onDelete = Column.ForeignKeyAction.CASCADE)
    public Playlist playlist;

    @Column(name = "Song")
    public String song;

    @Column(name = "SongId")
    public String songId;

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

    @Column(name = "Duration")
    public String duration;

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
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
