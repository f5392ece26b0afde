/*
 * Holds app-wide settings: server hosts, broadcast action names built on the package prefix,
 * preference and extra keys, list-type tags, API path suffixes and cache and ad timing values.
 * Beside these constants it keeps mutable static player and screen state that the whole process
 * shares. The play queue and its position are restored lazily from a TinyDB preference store,
 * which is itself created on first use from the application context. getCurrentPosition reads the
 * queue through getCurrentData before clamping, so both draw on the same stored data.
 */
package com.lanneno.gruperas.extras;

import android.content.Context;
import android.content.Intent;

import com.lanneno.gruperas.MainApplication;
import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.Pojo.Song;

import java.util.ArrayList;

public class Config {

    public static final String DOMAIN = "http://www.songhub.example";
    public static final String CDN_DOMAIN = "https://cdn.songcdn.example/artists/";
    public static final String BASE_URL = "http://apiv1.songhub.example/";

    public static final String SERVER = "songhub.example";
    public static final String BASE_PACKAGE_NAME = "com.lanneno.gruperas.";
    public static final String PLAYER_BASE_SERVICE = "com.lanneno.gruperas.";
    /**
     * Each action is the prefix plus a suffix, for example BASE_PACKAGE_NAME followed by
     * "notification.CLOSE".
     */
    public static final String NOTIFICATION_CLOSE = BASE_PACKAGE_NAME + "notification.CLOSE";
    public static final String NOTIFICATION_PLAY = BASE_PACKAGE_NAME + "notification.PLAY";
    public static final String NOTIFICATION_PAUSE = BASE_PACKAGE_NAME + "notification.PAUSE";
    public static final String NOTIFICATION_NEXT = BASE_PACKAGE_NAME + "notification.NEXT";
    public static final String NOTIFICATION_PREVIOUS = BASE_PACKAGE_NAME + "notification.PREVIOUS";
    public static final String PLAYER_SERVICE_REFRESH_REPRO = BASE_PACKAGE_NAME + "action.UPDATE_REPRO";
    public static final String PLAYER_SERVICE_REFRESH_PLAY_PAUSE = BASE_PACKAGE_NAME + "action.UPDATE_PLAY_PAUSE";
    public static final String PLAYER_SERVICE_FINISH = BASE_PACKAGE_NAME + "END_PLAYER";
    public static final String PLAYER_SERVICE_UPDATE = BASE_PACKAGE_NAME + "UPDATE_PLAYER";
    /**
     * Preference key under which getCurrentData finds the saved song list.
     */
    public static final String PLAYER_CURRENT_DATA = "player_current_data";
    public static final String PLAYER_CURRENT_INDEX = "player_current_index";
    /**
     * Preference key that getCurrentPosition reads when no position is held in memory.
     */
    public static final String PLAYER_CURRENT_POSITION = "player_current_position";
    public static final String PLAYER_CURRENT_MILLISECONDS = "player_current_time";
    public static final String PLAYER_START_AT_SECONDS = "player_start_at_seconds";
    public static final String PLAYER_LIST = "player_list";
    /**
     * In-memory play queue; setting it to null or an empty list makes getCurrentData reload it
     * from preferences.
     */
    public static ArrayList<Song> mCurrentData = new ArrayList<Song>();
    /**
     * -1 marks the position as not loaded yet, so getCurrentPosition fetches the saved value.
     */
    public static int mCurrentPosition = -1;
    public static String mCurrentId = "";
    public static String CURRENT_DURATION = "currentDuration";
    public static String CURRENT_BUFFERING = "currentBuffering";
    public static String CURRENT_TOTAL_DURATION = "currentTotalDuration";
    /**
     * Created lazily by getPreference and reused afterwards.
     */
    private static TinyDB Preference;

    /**
     * The first call depends on MainApplication.getAppContext() to build the store; later calls
     * return the same instance.
     */
    public static TinyDB getPreference() {

        if (Preference == null) {
            Context context = MainApplication.getAppContext();
            Preference = new TinyDB(context);
        }
        return Preference;
    }

    public static ArrayList<Song> getCurrentData() {
        // Null and empty are treated alike, so if the saved list is empty too, every call reads
        // preferences again.
        if (mCurrentData == null || mCurrentData.size() <= 0) {
            mCurrentData  = getPreference().getListObject(PLAYER_CURRENT_DATA,Song.class);
        }
        return mCurrentData;
    }

    public static int getCurrentPosition() {
        // Only a negative value triggers the read; a position that was never saved defaults to 0.
        if (mCurrentPosition <0 ) {
            mCurrentPosition = getPreference().getInt(PLAYER_CURRENT_POSITION,0);
        }
        // Clamps an out-of-range index to 0: a saved position of 5 with three songs gives 0. With
        // an empty queue the result is also 0, so callers must check the size before indexing.
        if (mCurrentPosition >= getCurrentData().size() ) {
            mCurrentPosition = 0 ;
        }
        return mCurrentPosition ;
    }

    /**
     * Prefix for the cache keys and the advertising storage key below.
     */
    public static final String BASENAME = "gomusica";
    public static int deviceWidth;
    public static int deviceHeight;
    public static int deviceDensityDpi;

    public static final String HOME = "HOME";
    public static final String LIST_OTHERS_TOP_SONGS = "LIST_OTHERS_1";
    public static final String LIST_OTHERS_RECOMMENDED = "LIST_OTHERS_2";
    public static final String RECOMMENDED = "RECOMMENDED";
    public static final String ALBUM = "ALBUM";
    public static final String PLAYLIST = "PLAYLIST";
    public static final String ARTIST = "ARTIST";
    public static final String SEARCH = "SEARCH";

    public static final String OTHER = "OTHER";

    public static final String MYPLAYLIST = "MY_PLAYLIST";
    public static final String MYPLAYLIST_SONG = "MY_PLAYLIST_SONG";
    public static final String FAVOURITE_SONGS = "FAVOURITE_SONGS";

    public static final String INTERVAL_ADS_OWN = "ITV_ADS_OWN";
    public static final String INTERVAL_ADS_OWN_WHEN_EXIT = "ITV_ADS_OWN_EXIT";
    public static final String INDEX_ADS_LIST = "INDEX_ADS_LIST ";

    /**
     * Evaluates to "gomusica.com_CacheMN"; the two expiry keys follow the same pattern.
     */
    public static final String CacheName = BASENAME + ".com_CacheMN";
    public static final String CacheExpireInterstitial = BASENAME + ".com_CacheExpire";
    public static final String CacheExpireList = BASENAME + ".com_CacheExpire_List";

    public static final String TOP_SONG_LIST = "TOP_SONG_LIST";
    public static final String FULL_SEARCH = "/full-search.json";

    /**
     * Relative paths that start with a slash, meant to be joined to a host string.
     */
    public static final String TOP_SONGS_URL = "/top.json";
    public static final String TOP_ARTISTS_URL = "/artists.json";
    public static final String TOP_ALL_ARTISTS_URL = "/artist-all.json";
    public static final String TOP_PLAYLISTS_URL = "/playlist.json";

    public static final String SONG_DETAIL_URL = "/song-detail.json";
    public static final String ALBUMS_URL = "/albums.json";
    public static final String ALBUMS_DETAIL_URL = "/album-songs.json";
    public static final String PLAYLIST_DETAIL_URL = "/playlist-songs.json";
    public static final String ARTIST_URL = "/artist.json";
    public static final String ARTISTS_DETAIL_URL = "/artist-songs.json";
    public static final String ARTIST_ALBUMS_LIST = "ARTIST_ALBUMS_LIST";
    public static final String ARTIST_SONG_LIST = "ARTIST_SONG_LIST";
    public static final String ARTIST_FAVORITE = "ARTIST_FAVORITE";
    public static final String ARTIST_LIST = "ARTIST_LIST";
    public static final String UPGRADE_URL = "/upgrade.admin";
    /**
     * BASE_URL already ends in a slash, so the name joins with no extra separator.
     */
    public static final String CACHE_VERSION = BASE_URL + "vcache.admin";
    public static final int cacheDurationInterstitial = 13;
    public static final int cacheMinDurationList = 240;
    public static final int MinWidthDevice = 480;
    public static final int intervalAdOwnMin = 240; // 4horas
    public static final int intervalAdOwnMinWhenExit = 240; // 4horas
    public static final int timeToLoadInterstitial = 2000; //en Ms
    /**
     * From here on the fields are mutable statics that any part of the process may read or change.
     */
    public static boolean ShowInterstitial = false;
    public static boolean GetExpireList = false;
    public static int imageToLoad = 2;
    /**
     * Intent kept for the player service so it can be reused after the service starts.
     */
    public static Intent serviceIntent;
    public static Artist CURRENT_ARTIST;
    public static String CURRENT_FRAGMENT;
    public static String SHOWBIGPLAYER = "showbigplayer";
    /**
     * Process-wide flags; they return to these defaults whenever the process restarts.
     */
    public static boolean playerServiceStarted = false;
    public static boolean playerShuffleActive = false;
    public static boolean availableOwnAds = true;
    // Storage key, kept stable independently of the configured hosts
    public static final String ADVERTISING_LIST_OWN = BASENAME + ".com.ADVERTISING_LIST_OWN.http://apiv1." + BASENAME + ".com/vcache.admin";
}
