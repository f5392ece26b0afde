/*
 * Static helpers shared by the app's screens: expiry timers stored as "yyyy-MM-dd HH:mm:ss"
 * strings, favourite and playlist records in ActiveAndroid tables, popup menus for songs, albums
 * and playlists, and navigation to the artist screen. Each timer pair works together: a check
 * method reads the stored deadline, compares it to the current time, and calls its save method to
 * push the deadline forward when it is missing or has passed. The menu, sharing and navigation
 * helpers cast the given Context to ActivityMain, so they need that activity as their context.
 * Insert helpers query by SongId or ArtistId first and add a row only when none exists, while the
 * toggle variants delete the existing row instead.
 */
package com.lanneno.gruperas.extras;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Album;
import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.Pojo.DataArtist;
import com.lanneno.gruperas.Pojo.DataSongs;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.fragments.FragmentArtist;
import com.lanneno.gruperas.fragments.FragmentMyPlaylist;
import com.lanneno.gruperas.model.Playlist;
import com.lanneno.gruperas.model.PlaylistSong;
import com.lanneno.gruperas.rest.RestClient;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Utils {

    /**
     * Swaps the size suffix of an image path. For example, "a-3.jpg" with value 1 gives "a-1.jpg".
     * Value 2 turns both "-3.jpg" and "-1.jpg" into "-2.jpg", but values 3, 5 and 7 only convert
     * from "-1.jpg", so "a-3.jpg" with value 5 comes back unchanged. A null or empty path, or any
     * other value such as 4, returns "".
     */
    public static String ReplaceImage(String img, int value) {
        if (ValidateString(img)) {
            if (value == 1) {
                return img.replace("-3.jpg", "-1.jpg");
            } else if (value == 2) {
                return img.replace("-3.jpg", "-2.jpg").replace("-1.jpg", "-2.jpg");
            } else if (value == 3) {
                return img.replace("-1.jpg", "-3.jpg");
            } else if (value == 5) {
                return img.replace("-1.jpg", "-5.jpg");
            } else if (value == 7) {
                return img.replace("-1.jpg", "-7.jpg");
            }
        }
        return "";
    }

    /**
     * True for any non-null string with at least one character; a string of spaces also passes.
     */
    public static boolean ValidateString(String string) {
        return string != null && string.length() > 0;
    }

    /**
     * Sets Config.ShowInterstitial, resetting it to false first so it ends true only when this
     * call finds an expired deadline. On the very first run no deadline is stored yet, so one is
     * saved and the interstitial is not shown.
     */
    public static void getExpireInterstitialAd(Context ctx) {
        Config.ShowInterstitial = false;
        SharedPreferences prefs = ctx.getSharedPreferences(Config.CacheName, Context.MODE_PRIVATE);
        String expireDate = prefs.getString(Config.CacheExpireInterstitial, null);
        if (expireDate == null) {
            setExpireInterstitialAd(ctx);
        } else {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Formatting and re-parsing the current time drops the milliseconds, so "now" has
                // the same one-second precision as the stored string.
                Date currentDate = dt.parse(dt.format(cal.getTime()));

                Date expireD = dt.parse(expireDate);
                // The comparison is strict, so a deadline equal to the current second does not
                // count as expired. On expiry the flag is set and a new deadline is saved, which
                // makes the next showing wait another full period.
                if (expireD.getTime() < currentDate.getTime()) {
                    Config.ShowInterstitial = true;
                    setExpireInterstitialAd(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Config.ShowInterstitial = false;
            }
        }
    }

    /**
     * Saves the current time plus Config.cacheDurationInterstitial minutes as the next
     * interstitial deadline. apply() writes it asynchronously, so a read right afterwards through
     * the same SharedPreferences instance already sees the new value.
     */
    public static void setExpireInterstitialAd(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Config.CacheName, Context.MODE_PRIVATE);
        Calendar cal = Calendar.getInstance();
        // Calendar.add carries the overflow into hours and days; for example, 23:50 plus 20
        // minutes gives 00:10 on the next day.
        cal.add(Calendar.MINUTE, Config.cacheDurationInterstitial);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newDate = sdf.format(cal.getTime());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(Config.CacheExpireInterstitial, newDate);
        edit.apply();
    }

    public static boolean isConnectedToInternet(Context ctx) {
        CheckInternetConnection internet = new CheckInternetConnection(ctx);
        return internet.isConnectingToInternet();
    }

    /**
     * Formats a count of seconds as "mm:ss", padding each part below 10 with a leading zero. For
     * example, 125 gives minutes 2 and seconds 5, so "02:05", and 45 gives "00:45". Minutes are
     * never folded into hours, so 3725 gives "62:05".
     */
    public static String getTotalDuration(int time) {
        int minutes = 0, sec = 0;
        String minute = "", second = "", result = "";
        // Under 60 seconds the minutes stay 0, which is the same result the division branch would
        // produce.
        if (time < 60) {
            sec = time;
        } else {
            minutes = time / 60;
            sec = time % 60;
        }
        minute = minutes >= 10 ? "" : "0";
        second = sec >= 10 ? "" : "0";
        result = minute + minutes + ":" + second + sec;
        return result;
    }

    /**
     * Works the same way as the interstitial check but sets Config.GetExpireList. goToArtist reads
     * that flag to force a fresh download even when a cached copy exists. Again, the first run
     * only stores a deadline.
     */
    public static void getExpireList(Context ctx) {
        Config.GetExpireList = false;
        SharedPreferences prefs = ctx.getSharedPreferences(Config.CacheName, Context.MODE_PRIVATE);
        String expireDate = prefs.getString(Config.CacheExpireList, null);
        if (expireDate == null) {
            setExpireList(ctx);
        } else {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDate = dt.parse(dt.format(cal.getTime()));

                Date expireD = dt.parse(expireDate);
                if (expireD.getTime() < currentDate.getTime()) {
                    Config.GetExpireList = true;
                    setExpireList(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Config.GetExpireList = false;
            }
        }
    }

    /**
     * Saves the current time plus Config.cacheMinDurationList minutes as the next list-refresh
     * deadline under Config.CacheExpireList.
     */
    public static void setExpireList(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Config.CacheName, Context.MODE_PRIVATE);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, Config.cacheMinDurationList);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newDate = sdf.format(cal.getTime());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(Config.CacheExpireList, newDate);
        edit.apply();
    }

    /**
     * Checks whether a package is installed by asking PackageManager for its info. A
     * NameNotFoundException means it is not installed.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Caller-keyed ad timer. It returns true when the caller may proceed, either because no
     * deadline is stored yet or because the stored one has passed, and in both cases it saves a
     * new deadline. It returns false while the window is still open or when the stored value
     * cannot be parsed. For example, with a stored 10:00:00, a current time of 10:05:00 and
     * minutes of 30, it returns true and stores 10:35:00. Unlike getExpireInterstitialAd, the
     * first call already permits.
     */
    public static boolean setExpireAds(Context ctx, String key, int minutes) {
        String expireDate = Config.getPreference().getString(key);
        boolean returnVal = true;
        // An empty stored string means this key's timer was never started.
        if (expireDate.equals("") || expireDate.length() == 0) {
            saveExpireAds(ctx, key, minutes);
        } else {
            try {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDate = dt.parse(dt.format(cal.getTime()));
                Date expireD = dt.parse(expireDate);
                if (expireD.getTime() < currentDate.getTime()) {
                    saveExpireAds(ctx, key, minutes);
                } else {
                    // The deadline has not passed yet, so the stored value is left untouched and
                    // the window is not extended.
                    returnVal = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                returnVal = false;
            }
        }
        return returnVal;
    }
    /**
     * Writes the current time plus the given minutes under the key through Config.getPreference()
     * rather than a raw SharedPreferences.
     */
    private static void saveExpireAds(Context ctx, String key, int minutes) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newDate = sdf.format(cal.getTime());
        Config.getPreference().putString(key, newDate);
    }

    /**
     * Toggles an artist favourite. If a row with this ArtistId exists, every such row is deleted
     * and false is returned. Otherwise the artist is inserted and true is returned, so the result
     * is the new favourite state.
     */
    public static boolean AddArtist(Context context, Artist artist) {
        List<com.lanneno.gruperas.model.Artist> artistList = new Select().from(com.lanneno.gruperas.model.Artist.class)
                .where("ArtistId = ?", artist.getId())
                .execute();
        if (artistList.size() > 0) {
            new Delete().from(com.lanneno.gruperas.model.Artist.class)
                    .where("ArtistId = ?", artist.getId())
                    .execute();
            return false;
        } else {
            // The overload runs the ArtistId query again before inserting and shows the saved
            // toast.
            AddArtist(context, artist.getId(), artist.getArtist(), artist.getImage1());
            return true;
        }
    }

    /**
     * Inserts only when no row has this artistId. Otherwise it does nothing and shows no toast.
     */
    public static void AddArtist(Context context, String artistId, String artist, String image) {
        List<com.lanneno.gruperas.model.Artist> artistList = new Select().from(com.lanneno.gruperas.model.Artist.class)
                .where("ArtistId = ?", artistId)
                .execute();
        if (artistList.size() == 0) {
            com.lanneno.gruperas.model.Artist artistModel = new com.lanneno.gruperas.model.Artist();
            artistModel.artistId = artistId;
            artistModel.artist = artist;
            artistModel.image = image;
            artistModel.save();
            Toast.makeText(context, context.getResources().getString(R.string.artist_save), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Playlist popup with rename and delete entries. Each entry asks for confirmation in an
     * AlertDialog, writes to the database, then calls FragmentMyPlaylist.getMyPlaylist() so the
     * list screen reloads.
     */
    public static void showMenuOptionsPlaylist(final Context context, View v, Playlist model) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_playlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_playlist_update:
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.app_name));
                            builder.setMessage(context.getResources().getString(R.string.message_update_playlist));
                            final EditText input = new EditText(context);
                            builder.setView(input);
                            builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty name makes OK just close the dialog. A name made
                                    // only of spaces is still accepted.
                                    String name = input.getText().toString();
                                    if (!name.equals("")) {
                                        // Reloads the row by id so the rename is saved on the
                                        // current database copy rather than on the passed model
                                        // object.
                                        Playlist p = Playlist.load(Playlist.class, model.getId());
                                        p.name = name;
                                        p.save();
                                        Toast.makeText(context, context.getResources().getString(R.string.playlist_edit_ok), Toast.LENGTH_SHORT).show();
                                        FragmentMyPlaylist.getMyPlaylist();
                                    }
                                }
                            });
                            builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } catch (Exception e) {
                            Toast.makeText(context, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        // Returning true marks the click as handled. The default branch returns
                        // false so unknown items fall through to other handlers.
                        return true;
                    case R.id.menu_playlist_delete:
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.app_name));
                            builder.setMessage(context.getResources().getString(R.string.message_delete_playlist));
                            builder.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The playlist's song rows are deleted before the playlist
                                    // row, so no PlaylistSong is left pointing at a removed
                                    // playlist.
                                    new Delete().from(PlaylistSong.class).where("Playlist = ?", model.getId()).execute();
                                    new Delete().from(Playlist.class).where("Id = ?", model.getId()).execute();
                                    Toast.makeText(context, context.getResources().getString(R.string.playlist_removed), Toast.LENGTH_SHORT).show();
                                    FragmentMyPlaylist.getMyPlaylist();
                                }
                            });
                            builder.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } catch (Exception e) {
                            Toast.makeText(context, "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        //displaying the popup
        popupMenu.show();
    }

    /**
     * Adds a song to a playlist at most once. The duplicate check uses the pair of SongId and
     * Playlist, so the same song can sit in several playlists. On insert, it copies the song
     * fields into a PlaylistSong and increments the playlist's totalSongs. When the pair already
     * exists, nothing changes and no toast is shown.
     */
    public static void AddSongToPlaylist(Context context, Playlist playlist, Song model, Boolean showToast) {
        List<PlaylistSong> playlistsongs = new Select().from(PlaylistSong.class).where("SongId = ?", model.getId()).where("Playlist = ?", playlist.getId()).execute();
        if (playlistsongs.size() == 0) {
            PlaylistSong playlistSong = new PlaylistSong();
            playlistSong.songId = model.getId();
            playlistSong.album = model.getAlbum();
            playlistSong.artist = model.getArtist();
            playlistSong.artistId = model.getArtistId();
            playlistSong.duration = model.getDuration();
            playlistSong.image1 = model.image1;
            playlistSong.mp3 = model.getMp3();
            playlistSong.song = model.getSong();
            playlistSong.url = model.url;
            playlistSong.playlist = playlist;
            playlistSong.save();
            // Loads the stored Playlist again so the +1 applies to the saved count, not to a
            // possibly stale counter on the passed object.
            Playlist p = Playlist.load(Playlist.class, playlist.getId());
            p.totalSongs += 1;
            p.save();
            if (showToast) {
                Toast.makeText(context, context.getResources().getString(R.string.message_add_2), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds share text by appending the song's url path to a fixed site address; a null url
     * shares the bare address. It opens the system chooser and then logs a "share_song" event
     * through ActivityMain, sending "URL_EMPTY" when there is no url.
     */
    public static void ShareLink(final Context context, final String songId, String url) {
        String shareUrl = "http://www.tunes-portal.example";
        if (url != null) {
            shareUrl += url;
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share)));

        ((ActivityMain) context).FirebaseSendEvent(songId, (url != null ? url : "URL_EMPTY"), "share_song");
    }

    /**
     * Album popup with one handled entry. It fetches the album's songs asynchronously through
     * RestClient and hands the list to ActivityMain.showMyPlaylist for choosing a playlist.
     */
    public static void showMenuOptionsAlbum(final Context context, View v, final Album album) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_album, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_add_album_to_playlist:
                        RestClient.getApiService().GetAlbumDetailSongs(album.getId()).enqueue(new Callback<DataSongs>() {
                            @Override
                            public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {
                                // An unsuccessful HTTP status or an empty body is ignored without
                                // feedback. Only a transport failure reaches onFailure and shows a
                                // toast.
                                if (response.isSuccessful()) {
                                    DataSongs result = response.body();
                                    if (result != null) {
                                        ArrayList<Song> albumSongs = result.getResults();
                                        ((ActivityMain) context).showMyPlaylist(albumSongs);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DataSongs> call, Throwable t) {
                                Toast.makeText(context, "Album Song: " + context.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return true;
                    default:
                        return false;
                }
            }
        });
        //displaying the popup
        popupMenu.show();
    }

    /**
     * Opens the full song menu, with its first item visible.
     */
    public static void showMenuOptionsSong(final Context context, View v, Song model) {
        showMenuOptionsSong(context, v, model, true);
    }

    public static void showMenuOptionsSong(final Context context, View v, final Song model, boolean firstMenu) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_song, popupMenu.getMenu());
        if (!firstMenu) {
            // Hides the item by position 0 in menu_song, not by id, so reordering that menu
            // resource changes which entry is hidden.
            popupMenu.getMenu().getItem(0).setVisible(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_show_lyrics:
                        ((ActivityMain) context).showLyrics(model);
                        return true;
                    case R.id.menu_go_to_artist:
                        // The artist id may be null, in which case goToArtist returns without
                        // doing anything.
                        goToArtist(context, model.getArtistId());
                        return true;
                    case R.id.menu_shared_song:
                        ShareLink(context, model.getId(), model.getUrl());
                        return true;
                    case R.id.menu_add_playlist:
                        ((ActivityMain) context).showMyPlaylist(model);
                        return true;
                    default:
                        return false;
                }
            }
        });
        //displaying the popup
        popupMenu.show();
    }

    /**
     * Opens the artist screen, using either the cached JSON stored under "/artist.json." plus the
     * id or a network fetch. It fetches when nothing is cached or when Config.GetExpireList was
     * set by getExpireList. A successful fetch is cached and then opened, while a failure or
     * unsuccessful response opens nothing. In both paths the big player is hidden after the
     * fragment is shown.
     */
    public static void goToArtist(final Context context, String artistId) {
        if (artistId == null) {
            return;
        }
        final String url_cache = "/artist.json." + artistId;
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
            RestClient.getApiService().GetArtist(artistId).enqueue(new Callback<DataArtist>() {
                @Override
                public void onResponse(Call<DataArtist> call, Response<DataArtist> response) {
                    if (response.isSuccessful()) {
                        DataArtist result = response.body();
                        if (result != null) {
                            Artist data = result.getResults();
                            // The whole DataArtist wrapper is serialized, so the cached branch can
                            // parse it back with the same type and call getResults() on it.
                            String json = new Gson().toJson(result);
                            Config.getPreference().putString(url_cache, json);
                            openArtist(data, context);
                            ((ActivityMain) context).hideBigPlayer();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataArtist> call, Throwable t) {

                }
            });
        } else {
            String data = Config.getPreference().getString(url_cache);
            Type type = new TypeToken<DataArtist>() {
            }.getType();
            // The TypeToken gives Gson the DataArtist type needed to rebuild the wrapper from the
            // cached string.
            DataArtist listData = new Gson().fromJson(data, type);
            openArtist(listData.getResults(), context);
            ((ActivityMain) context).hideBigPlayer();
        }
    }

    /**
     * Replaces whatever is in main_layout with a new artist fragment and adds the change to the
     * back stack, so Back returns to the previous screen. commitAllowingStateLoss lets this run
     * even after the activity has saved its state, for example when a network callback arrives in
     * the background. In that case the transaction can be lost if the activity is later restored.
     */
    private static void openArtist(Artist data, Context context) {
        FragmentArtist fragment = FragmentArtist.newInstance(data);
        FragmentManager fragmentManager = ((ActivityMain) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_layout, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Builds a default ad request with no extra targeting.
     */
    public static AdRequest newAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Checks favourites in memory by matching the song id against an already loaded list, with no
     * database query. It stops at the first match.
     */
    public static boolean VerifySong(Song model, List<com.lanneno.gruperas.model.Song> favouriteSongs) {
        for(com.lanneno.gruperas.model.Song s: favouriteSongs) {
            if (s.getSongId().equals(model.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Database version of the favourite check: true when any stored Song row has this SongId.
     */
    public static boolean VerifyFavouriteSong(Song model) {
        List<com.lanneno.gruperas.model.Song> list = new Select().from(com.lanneno.gruperas.model.Song.class)
                .where("SongId = ?", model.getId())
                .execute();
        return list.size() > 0;
    }

    /**
     * Toggles a favourite song. If any row has this SongId, all such rows are deleted and false is
     * returned. Otherwise the song is inserted and true is returned.
     */
    public static boolean AddSong(Context context, Song model) {
        List<com.lanneno.gruperas.model.Song> songList = new Select().from(com.lanneno.gruperas.model.Song.class)
                .where("SongId = ?", model.getId())
                .execute();
        if (songList.size() > 0) {
            new Delete().from(com.lanneno.gruperas.model.Song.class).where("SongId = ?", model.getId()).execute();
            return false;
        } else {
            AddSong(context, model.getId(), model.getAlbum(), model.getArtist(),
                    model.artistId, model.getDuration(), model.image1, model.getMp3(),
                    model.getSong(), model.getUrl());
            return true;
        }
    }

    /**
     * Inserts only when no row has this songId, and shows the saved toast only in that case.
     */
    public static void AddSong(Context context, String songId, String album, String artist,
                               String artistId, String duration, String image1, String mp3,
                               String song, String url) {
        List<com.lanneno.gruperas.model.Song> songList = new Select().from(com.lanneno.gruperas.model.Song.class)
                .where("SongId = ?", songId)
                .execute();
        if (songList.size() == 0) {
            com.lanneno.gruperas.model.Song model = new com.lanneno.gruperas.model.Song();
            model.songId = songId;
            model.album = album;
            model.artist = artist;
            model.artistId = artistId;
            model.duration = duration;
            model.image1 = image1;
            model.mp3 = mp3;
            model.song = song;
            model.url = url;
            model.save();
            Toast.makeText(context, context.getResources().getString(R.string.song_save), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors a favourite toggle on an in-memory list and returns that same list, changed in
     * place. When verifiedSong is true, it appends an unsaved model copied from the song without
     * checking for duplicates. When it is false, it removes every entry with a matching id.
     */
    public static List<com.lanneno.gruperas.model.Song> AddAndRemoveFavouriteSong(Song model, List<com.lanneno.gruperas.model.Song> favoriteSongsList, boolean verifiedSong) {
        if (verifiedSong) {
            com.lanneno.gruperas.model.Song myModel = new com.lanneno.gruperas.model.Song();
            myModel.songId = model.getId();
            myModel.album = model.getAlbum();
            myModel.artist = model.getArtist();
            myModel.artistId = model.getArtistId();
            myModel.duration = model.getDuration();
            myModel.image1 = model.image1;
            myModel.mp3 = model.getMp3();
            myModel.song = model.getSong();
            myModel.url = model.getUrl();
            favoriteSongsList.add(myModel);
        } else {
            // Removing through the iterator avoids the ConcurrentModificationException that
            // list.remove would throw inside a for-each loop.
            final Iterator<com.lanneno.gruperas.model.Song> it = favoriteSongsList.iterator();
            while (it.hasNext()) {
                if (it.next().getSongId().equals(model.getId())) {
                    it.remove();
                }
            }
        }
        return favoriteSongsList;
    }

    /**
     * Any exception from the query is logged and reported as false, so a database error reads the
     * same as "not a favourite".
     */
    public static boolean VerifyArtistFavorite(String artistId) {
        try {
            List<com.lanneno.gruperas.model.Artist> list = new Select().from(com.lanneno.gruperas.model.Artist.class)
                    .where("ArtistId = ?", artistId)
                    .execute();
            return list.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
