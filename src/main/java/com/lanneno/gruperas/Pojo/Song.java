package com.lanneno.gruperas.Pojo;

import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.Utils;

import java.io.Serializable;

/**
 * A song as the API sends it. image1 is the stored picture URL (ending in "-1.jpg"); album is the
 * album's slug, "" for a single; lyrics only come with /song-detail.json.
 */
public class Song implements Serializable {

    public String id;
    public String song;
    public String artist;
    public String artistId;
    public String album;
    public String duration;
    public String image1;
    /**
     * PlayerService hands this value to MediaPlayer.setDataSource.
     */
    public String mp3;
    public String url;
    public String lyrics;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * There is no getter for image1; read the sized URL through getImage.
     */
    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLyrics() {
        return lyrics;
    }

    /**
     * The picture at size Config.imageToLoad; "" when there is none, never null.
     */
    public String getImage() {
        // Config.imageToLoad is read on each call, so changing it also affects songs that are
        // already loaded.
        return Utils.ReplaceImage(image1, Config.imageToLoad);
    }

    /**
     * The artist's picture on the CDN: Config.CDN_DOMAIN + artistId + ".jpg".
     */
    public String getArtistImage() {
        // Built from artistId alone, not from image1. An artistId of "42" gives CDN_DOMAIN +
        // "42.jpg", and a null one gives "null.jpg".
        return Config.CDN_DOMAIN + artistId + ".jpg";
    }
}
