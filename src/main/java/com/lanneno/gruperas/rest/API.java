package com.lanneno.gruperas.rest;

import com.lanneno.gruperas.Pojo.AdvertisingOwnData;
import com.lanneno.gruperas.Pojo.DataAlbums;
import com.lanneno.gruperas.Pojo.DataArtist;
import com.lanneno.gruperas.Pojo.DataArtists;
import com.lanneno.gruperas.Pojo.DataPlaylist;
import com.lanneno.gruperas.Pojo.DataSearch;
import com.lanneno.gruperas.Pojo.DataSongs;
import com.lanneno.gruperas.Pojo.NeedUpgrade;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface declaring the app's GET endpoints. Each method returns a Call that performs
 * no request until it is executed or enqueued, and its response body is parsed into the named Pojo
 * type.
 */
public interface API {

    /**
     * The leading slash makes Retrofit resolve every path from the host root, dropping any path
     * segment in the base URL.
     */
    @GET("/top.json")
    Call<DataSongs> GetTopSongs();

    @GET("/song-detail.json")
    Call<DataSongs> GetSongDetail(@Query("id") String songId);

    @GET("/artists.json")
    Call<DataArtists> GetArtists();

    @GET("/artist-all.json")
    Call<DataArtists> GetAllArtists();

    @GET("/artist.json")
    Call<DataArtist> GetArtist(@Query("id") String artistId);

    @GET("/albums.json")
    Call<DataAlbums> GetArtistDetailAlbums(@Query("artistid") String artistId);

    /**
     * Both values become query parameters; for example, artistId "7" with top 10 requests
     * /artist-songs.json?artistid=7&top=10.
     */
    @GET("/artist-songs.json")
    Call<DataSongs> GetArtistDetailSongs(@Query("artistid") String artistId, @Query("top") int top);

    @GET("/playlist.json")
    Call<DataPlaylist> GetPlaylistRecommended();

    @GET("/playlist-songs.json")
    Call<DataSongs> GetPlaylistDetail(@Query("playlistid") String playlistId);

    @GET("/full-search.json")
    Call<DataSearch> GetFullSearch(@Query("q") String query);

    @GET("/album-songs.json")
    Call<DataSongs> GetAlbumDetailSongs(@Query("albumid") String albumId);

    @GET("/wdg-ads-list.json")
    Call<AdvertisingOwnData> GetWDGAds();

    /**
     * This endpoint ends in .admin rather than .json, but its body must still convert into
     * NeedUpgrade.
     */
    @GET("/upgrade.admin")
    Call<NeedUpgrade> GetNeedUpgrade();

}
