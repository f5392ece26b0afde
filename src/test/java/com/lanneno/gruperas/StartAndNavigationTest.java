/*
 * Drives ActivityMain under Robolectric against the local API server that TestSupport provides,
 * checking the start screens, toolbar menu, Back, search, own ads and error answers. Each check
 * reads the fragment placed in main_layout and the rows of its lists. Every test begins with
 * TestSupport.startApp, launch, or reset plus server, so static state and the API address are set
 * before an activity is built. The helpers tap, menu, search and sortBy act and then idle the main
 * looper so fragment transactions are committed, while network results are awaited with
 * TestSupport.idleUntil. Tests that point gruperas.api elsewhere restore it in a finally block,
 * because TestSupport.server reuses whatever address that property holds.
 */
package com.lanneno.gruperas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.Pojo.AdvertisingOwn;
import com.lanneno.gruperas.advertising.AdsOwnLayer;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.fragments.FragmentAlbum;
import com.lanneno.gruperas.fragments.FragmentAlbumsList;
import com.lanneno.gruperas.fragments.FragmentArtist;
import com.lanneno.gruperas.fragments.FragmentArtistFavorite;
import com.lanneno.gruperas.fragments.FragmentArtistList;
import com.lanneno.gruperas.fragments.FragmentArtistSongs;
import com.lanneno.gruperas.fragments.FragmentFavouriteSongs;
import com.lanneno.gruperas.fragments.FragmentHome;
import com.lanneno.gruperas.fragments.FragmentMessageUpgrade;
import com.lanneno.gruperas.fragments.FragmentMyPlaylist;
import com.lanneno.gruperas.fragments.FragmentNoInternet;
import com.lanneno.gruperas.fragments.FragmentPlaylist;
import com.lanneno.gruperas.fragments.FragmentRecommended;
import com.lanneno.gruperas.fragments.FragmentSearch;
import com.lanneno.gruperas.fragments.FragmentTopSongList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's start, its toolbar menu, Back, search and the screens reached from home (issues 2, 3, 6). */
@RunWith(RobolectricTestRunner.class)
public class StartAndNavigationTest {

    @Test
    public void startShowsHomeFromServer() throws Exception {
        // startApp returns only after home's top-song layout has at least one child, so home is
        // already the shown fragment and needs no waiting.
        ActivityMain activity = TestSupport.startApp();
        assertTrue(shown(activity) instanceof FragmentHome);
        ViewGroup playlists = activity.findViewById(R.id.rv_playlist_list);
        ViewGroup artists = activity.findViewById(R.id.rv_artist_list);
        // The playlists and artists arrive by their own requests, which can finish after the top
        // songs, so this polls until both counts are reached before any titles are read.
        assertTrue(TestSupport.idleUntil(() -> count(playlists) == 2 && count(artists) == 3));
        assertEquals(Arrays.asList("Late Night Drive", "Summer Hits"), texts(playlists, R.id.tv_playlist_title));
        assertEquals(Arrays.asList("The Night Owls", "Luna Rivera", "Blue Harbor"), texts(artists, R.id.tv_artist_title));
        // ly_song_list is a plain layout, so texts reads its existing children in order: the ten
        // top songs as home shows them.
        assertEquals(Arrays.asList("Love After Dark", "Endless Love", "Love Is a Lighthouse", "Sol y Mar", "Neon Love",
                "First Love on the Beach", "Love Me Slowly", "Harbor Lights", "After Midnight", "Waves of Love"),
                texts(activity.findViewById(R.id.ly_song_list), R.id.tv_song_title));
    }

    @Test
    public void noConnectionShowsTryAgainThatLoadsHome() throws Exception {
        TestSupport.reset();
        // The server is started, or its address reused, although the first start has no
        // connection, so that the later Try Again has something to load from.
        TestSupport.server();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be given back later; with null set, getActiveNetworkInfo
        // reports no network to the app.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Runs the work posted during setup so the no-internet fragment has been committed before
        // it is looked up.
        idle();
        assertTrue(shown(activity) instanceof FragmentNoInternet);
        View tryAgain = shown(activity).getView().findViewById(R.id.btn_try_again);
        assertEquals(View.VISIBLE, tryAgain.getVisibility());

        // Restored before the tap so the retry that Try Again starts finds a connection.
        shadowOf(cm).setActiveNetworkInfo(network);
        tap(tryAgain);
        assertTrue(shown(activity) instanceof FragmentHome);
        // Home's data comes over the network, so this polls until ten top songs and both playlists
        // are present.
        assertTrue(TestSupport.idleUntil(() -> count(activity.findViewById(R.id.ly_song_list)) == 10
                && count(activity.findViewById(R.id.rv_playlist_list)) == 2));
    }

    @Test
    public void olderAppShowsUpgradeAndFailedRequestShowsNoInternet() throws Exception {
        TestSupport.reset();
        String server = TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        // Sets the installed version code of the app's own package to 0 in Robolectric's package
        // manager, which the test expects to bring up the upgrade screen once the server's reply
        // is handled.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The upgrade screen appears only after a network reply, hence polling rather than a
        // single idle.
        assertTrue(TestSupport.idleUntil(() -> shown(activity) instanceof FragmentMessageUpgrade));
        // On the upgrade screen the btn_try_again id opens the store: the started intent is an
        // ACTION_VIEW whose data is the app's store page.
        tap(shown(activity).getView().findViewById(R.id.btn_try_again));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lanneno.gruperas", store.getDataString());

        // The next activity's requests go to an address where nothing answers, so its load fails
        // and the no-internet screen is expected instead of home.
        System.setProperty("gruperas.api", "http://127.0.0.1:1/");
        try {
            ActivityMain failed = Robolectric.buildActivity(ActivityMain.class).setup().get();
            assertTrue(TestSupport.idleUntil(() -> shown(failed) instanceof FragmentNoInternet));
            // One more idle runs any work still posted after the fragment appears, before the
            // button's visibility is read.
            idle();
            assertEquals(View.VISIBLE, shown(failed).getView().findViewById(R.id.btn_try_again).getVisibility());
        } finally {
            // TestSupport.server returns whatever gruperas.api holds, so leaving the failing
            // address here would send later tests' requests to it.
            System.setProperty("gruperas.api", server);
        }
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        ActivityMain activity = TestSupport.startApp();

        // menu invokes the toolbar item by id and idles, so the recommended fragment is in
        // main_layout before the check, while its list still loads in the background.
        menu(activity, R.id.menu_main_recommended);
        assertTrue(shown(activity) instanceof FragmentRecommended);
        ViewGroup recommended = shown(activity).getView().findViewById(R.id.rv_recommended_list);
        assertTrue(TestSupport.idleUntil(() -> count(recommended) == 2));
        assertEquals(Arrays.asList("Late Night Drive", "Summer Hits"), texts(recommended, R.id.tv_playlist_title));

        menu(activity, R.id.menu_main_my_playlists);
        assertTrue(shown(activity) instanceof FragmentMyPlaylist);
        // With no playlists saved, My Playlists shows its empty message; the two favourite screens
        // below are checked the same way.
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.tv_message_empty).getVisibility());

        menu(activity, R.id.menu_main_favourite_songs);
        assertTrue(shown(activity) instanceof FragmentFavouriteSongs);
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.tv_song_message_empty).getVisibility());

        menu(activity, R.id.menu_main_favourite_artists);
        assertTrue(shown(activity) instanceof FragmentArtistFavorite);
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.tv_artist_message_empty).getVisibility());

        menu(activity, R.id.menu_main_home);
        assertTrue(shown(activity) instanceof FragmentHome);
        // The song layout is looked up through the fragment now shown, not through the lookup made
        // at startup.
        assertTrue(TestSupport.idleUntil(() -> count(shown(activity).getView().findViewById(R.id.ly_song_list)) == 10));
        // Five menu taps give five back-stack entries, the return to home included, so going home
        // by the menu adds an entry rather than popping the stack.
        assertEquals(5, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** A tile tap shows an own ad (tapping it opens its store page); leaving home shows the exit ad. */
    @Test
    public void backPopsToHomeThenLeaves() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        ViewGroup playlists = activity.findViewById(R.id.rv_playlist_list);
        // Waits for the playlist rows and for the own ad's picture, since the ad does not show
        // until that picture has loaded.
        assertTrue(TestSupport.idleUntil(() -> count(playlists) == 2 && adLoaded()));
        // Tapping a playlist tile brings up the own-ad dialog; ShadowDialog.getLatestDialog
        // returns the most recently shown dialog.
        tap(playlists.getChildAt(0));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Tapping the ad picture closes the dialog and starts a view intent for the ad's store
        // page, which is checked next.
        tap(ad.findViewById(R.id.imageAd));
        assertTrue(!ad.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.radio",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The playlist screen is opened behind the ad, so after the ad is dismissed the user is on
        // it.
        assertTrue(shown(activity) instanceof FragmentPlaylist);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof FragmentHome);
        // After the first show a picture must load again before the exit ad can appear, so this
        // polls for it.
        assertTrue(TestSupport.idleUntil(StartAndNavigationTest::adLoaded));
        // Back on home shows the exit ad instead of finishing; the same dialog object is visible
        // again, and only its close button ends the activity.
        activity.onBackPressed();
        assertTrue(ad.isShowing());
        assertTrue(!activity.isFinishing());
        tap(ad.findViewById(R.id.closeAd));
        assertTrue(activity.isFinishing());
    }

    /** A picture that fails to load is not the end of the ads: a later show tries the next ad. */
    @Test
    @SuppressWarnings("unchecked")
    public void adPictureThatFailsIsTriedAgainWithTheNextAd() throws Exception {
        TestSupport.reset();
        // reset clears Config's static preference field and the ad layer before getPreference is
        // used below to save the ad list.
        String server = TestSupport.server();
        // the ads as saved in their shuffled order, the first one's picture out of reach
        Config.getPreference().putString(Config.ADVERTISING_LIST_OWN, "[{\"id\":\"com.example.gone\",\"image\":"
                + "\"http://127.0.0.1:1/img/gone.png\"},{\"id\":\"com.example.radio\",\"image\":\"" + server + "img/ad.png\"}]");
        // Reflection reaches the private static mAdsList and adds one blank AdvertisingOwn to it
        // before the activity is built, so the list the layer holds in memory is not empty.
        Field list = AdsOwnLayer.class.getDeclaredField("mAdsList");
        list.setAccessible(true);
        ((List<AdvertisingOwn>) list.get(null)).add(new AdvertisingOwn());
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Each poll calls show(); the condition holds once a show attempt returns false while a
        // picture has loaded, meaning the first ad's failed picture was passed over for the next
        // ad.
        assertTrue(TestSupport.idleUntil(() -> !AdsOwnLayer.with(activity).show() && adLoaded()));
        // Back on home now shows the exit ad, with the picture that did load.
        activity.onBackPressed();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The store page opened by the tap is the second ad's, so the ad whose picture failed was
        // skipped.
        tap(ad.findViewById(R.id.imageAd));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.radio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Whether the own ad's picture has loaded, without which it does not show. */
    private static boolean adLoaded() {
        try {
            // Reads the private instance field mImageLoaded from the object that
            // AdsOwnLayer.with(null) returns.
            Field loaded = AdsOwnLayer.class.getDeclaredField("mImageLoaded");
            loaded.setAccessible(true);
            return loaded.getBoolean(AdsOwnLayer.with(null));
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the calling test, with the reflection error as its
            // cause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeMoreButtonsOpenTopSongsAndArtists() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        // btn_top_songs_list is found through the activity because home is the screen shown at
        // this point.
        tap(activity.findViewById(R.id.btn_top_songs_list));
        assertTrue(shown(activity) instanceof FragmentTopSongList);
        ViewGroup top = shown(activity).getView().findViewById(R.id.rv_top_song_list);
        // The full top list holds twelve songs, two more than the ten that home shows.
        assertTrue(TestSupport.idleUntil(() -> count(top) == 12));
        assertEquals(Arrays.asList("Love After Dark", "Endless Love", "Love Is a Lighthouse", "Sol y Mar", "Neon Love",
                "First Love on the Beach", "Love Me Slowly", "Harbor Lights", "After Midnight", "Waves of Love",
                "Mi Amor, My Love", "Moonlight Road"), texts(top, R.id.tv_song_name));

        activity.onBackPressed();
        // Back pops to home, whose button for the full artist list is tapped next.
        idle();
        tap(activity.findViewById(R.id.btn_more_artist));
        assertTrue(shown(activity) instanceof FragmentArtistList);
        ViewGroup all = shown(activity).getView().findViewById(R.id.rv_artist_list);
        // The full artist list holds four artists in the server's order, one more than home's
        // three.
        assertTrue(TestSupport.idleUntil(() -> count(all) == 4));
        assertEquals(Arrays.asList("Luna Rivera", "The Night Owls", "Marco Sol", "Blue Harbor"), texts(all, R.id.tv_artist_title));
    }

    @Test
    public void artistWalkToSongsAlbumsAndAlbum() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        ViewGroup artists = activity.findViewById(R.id.rv_artist_list);
        assertTrue(TestSupport.idleUntil(() -> count(artists) == 3));
        // The first artist row on home is The Night Owls, whose name the artist screen shows
        // below.
        tap(artists.getChildAt(0));
        assertTrue(shown(activity) instanceof FragmentArtist);
        View artist = shown(activity).getView();
        ViewGroup albums = artist.findViewById(R.id.rv_albums_list);
        // The artist screen loads its songs and its albums by separate requests, so both counts
        // are awaited.
        assertTrue(TestSupport.idleUntil(() -> count(artist.findViewById(R.id.ly_songs_list)) == 5
                && count(albums) == 2));
        assertEquals("The Night Owls", ((TextView) artist.findViewById(R.id.tv_artist_title)).getText().toString());
        assertEquals(Arrays.asList("Love After Dark", "Neon Love", "After Midnight", "City of Owls", "Whisper (Acoustic)"),
                texts(artist.findViewById(R.id.ly_songs_list), R.id.tv_song_name));
        assertEquals(Arrays.asList("After Midnight", "City of Owls"), texts(albums, R.id.tv_custom_album_mame));

        tap(artist.findViewById(R.id.btn_more_songs));
        assertTrue(shown(activity) instanceof FragmentArtistSongs);
        ViewGroup songs = shown(activity).getView().findViewById(R.id.rv_artist_song_list);
        assertTrue(TestSupport.idleUntil(() -> count(songs) == 5));
        assertEquals("Love After Dark", texts(songs, R.id.tv_song_name).get(0));
        // sortBy picks the alphabetic entry in the sort popup, which orders the rows A to Z;
        // picking popular next puts the first song back in front.
        sortBy(shown(activity).getView().findViewById(R.id.btn_sort_song_list), R.id.menu_sort_alphabetic);
        assertEquals(Arrays.asList("After Midnight", "City of Owls", "Love After Dark", "Neon Love", "Whisper (Acoustic)"),
                texts(songs, R.id.tv_song_name));
        sortBy(shown(activity).getView().findViewById(R.id.btn_sort_song_list), R.id.menu_sort_popular);
        assertEquals("Love After Dark", texts(songs, R.id.tv_song_name).get(0));

        activity.onBackPressed();
        // Back returns to the artist screen, whose More Albums button opens the album list.
        idle();
        tap(shown(activity).getView().findViewById(R.id.btn_more_albums));
        assertTrue(shown(activity) instanceof FragmentAlbumsList);
        ViewGroup list = shown(activity).getView().findViewById(R.id.rv_albums_list);
        assertTrue(TestSupport.idleUntil(() -> count(list) == 2));
        assertEquals(Arrays.asList("After Midnight", "City of Owls"), texts(list, R.id.tv_album_name));
        // Row 1 is City of Owls, whose album screen lists its two songs.
        tap(list.getChildAt(1));
        assertTrue(shown(activity) instanceof FragmentAlbum);
        ViewGroup albumSongs = shown(activity).getView().findViewById(R.id.rv_album_song_list);
        assertTrue(TestSupport.idleUntil(() -> count(albumSongs) == 2));
        assertEquals(Arrays.asList("Neon Love", "City of Owls"), texts(albumSongs, R.id.tv_song_title));
    }

    @Test
    public void playlistFromHomeShowsItsSongsAndName() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        ViewGroup playlists = activity.findViewById(R.id.rv_playlist_list);
        assertTrue(TestSupport.idleUntil(() -> count(playlists) == 2));
        // Row 1 is Summer Hits, whose title and seven songs the playlist screen shows.
        tap(playlists.getChildAt(1));
        assertTrue(shown(activity) instanceof FragmentPlaylist);
        View playlist = shown(activity).getView();
        ViewGroup songs = playlist.findViewById(R.id.rv_playlist_detail);
        assertTrue(TestSupport.idleUntil(() -> count(songs) == 7));
        assertEquals(Arrays.asList("Sol y Mar", "Summer Nights", "First Love on the Beach", "Blue Waves", "Waves of Love",
                "Radio Love Song", "Endless Love"), texts(songs, R.id.tv_song_name));
        assertEquals("Summer Hits", ((TextView) playlist.findViewById(R.id.tv_playlist_title)).getText().toString());
    }

    @Test
    public void searchListsSongsArtistsAndAlbums() throws Exception {
        // launch is used in place of startApp because the controller is needed later to pause,
        // save and stop the activity.
        ActivityController<ActivityMain> app = TestSupport.launch();
        ActivityMain activity = app.get();
        search(activity, "love");
        View love = shown(activity).getView();
        ViewGroup songs = love.findViewById(R.id.ly_search_song_list);
        assertTrue(TestSupport.idleUntil(() -> count(songs) == 10));
        // Submitting the search hides the toolbar search field again, so the flag that search set
        // to true is false now.
        assertTrue(!activity.mIsShowTextSearch);
        tap(love.findViewById(R.id.btn_see_more_songs));
        // See More adds the remaining three matches by the time the tap's idle ends, taking ten
        // rows to thirteen, and the button then hides with nothing left to show.
        assertEquals(13, count(songs));
        assertEquals(View.GONE, love.findViewById(R.id.btn_see_more_songs).getVisibility());
        assertEquals(Arrays.asList("Love in Bloom", "Summer Love Stories"),
                texts(love.findViewById(R.id.ly_search_album_list), R.id.tv_album_name));
        // No artist matches "love", so the artist section shows its no-result text.
        assertEquals(View.VISIBLE, love.findViewById(R.id.tv_artist_no_result).getVisibility());

        // A second search puts a new search screen for "blue" in main_layout; its five songs fit
        // without See More, which stays gone.
        search(activity, "blue");
        View blue = shown(activity).getView();
        assertTrue(TestSupport.idleUntil(() -> count(blue.findViewById(R.id.ly_search_song_list)) == 5));
        assertEquals("Results for blue", ((TextView) blue.findViewById(R.id.tv_search_result)).getText().toString());
        assertEquals(View.VISIBLE, blue.findViewById(R.id.ly_search_conte).getVisibility());
        assertEquals(Arrays.asList("Blue Harbor"), texts(blue.findViewById(R.id.ly_search_artist_list), R.id.tv_artist_name));
        assertEquals(Arrays.asList("Blue Waves"), texts(blue.findViewById(R.id.ly_search_album_list), R.id.tv_album_name));
        assertEquals(View.GONE, blue.findViewById(R.id.btn_see_more_songs).getVisibility());

        // Back shows the first search again, with its own results
        activity.onBackPressed();
        idle();
        // The earlier screen shows its own query and its first ten results without a new wait.
        View again = shown(activity).getView();
        assertEquals("Results for love", ((TextView) again.findViewById(R.id.tv_search_result)).getText().toString());
        ViewGroup loveSongs = again.findViewById(R.id.ly_search_song_list);
        assertEquals(10, count(loveSongs));
        assertEquals("Endless Love", texts(loveSongs, R.id.tv_song_name).get(0));

        // a song of an album, tapped just before the app goes to the background, opens its album
        assertTrue(loveSongs.getChildAt(0).performClick());
        app.pause().saveInstanceState(new Bundle()).stop();
        // The album screen is expected to appear even while the activity is stopped, as the looper
        // runs the pending work.
        assertTrue(TestSupport.idleUntil(() -> shown(activity) instanceof FragmentAlbum));
        // Bringing the activity back lets the album view show its three songs.
        app.restart().resume();
        ViewGroup albumSongs = shown(activity).getView().findViewById(R.id.rv_album_song_list);
        assertTrue(TestSupport.idleUntil(() -> count(albumSongs) == 3));
        assertEquals(Arrays.asList("Endless Love", "Love Me Slowly", "Garden of Roses"), texts(albumSongs, R.id.tv_song_title));
    }

    /** An error answer from the server hides the loading and says so, on each list screen. */
    @Test
    public void errorAnswersHideTheLoadingAndSaySo() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        // server returns the address that startApp used, kept so the property can be set back to
        // it.
        String server = TestSupport.server();
        ViewGroup playlists = activity.findViewById(R.id.rv_playlist_list);
        ViewGroup artists = activity.findViewById(R.id.rv_artist_list);
        assertTrue(TestSupport.idleUntil(() -> count(playlists) == 2 && count(artists) == 3));
        // a server that answers every request with an error status
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // A length of -1 sends the 503 status with no response body, and the exchange is then
            // closed.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        String failing = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        try {
            // Switching the property before each tap sends that screen's load to the failing
            // server, while the screens in between load normally.
            System.setProperty("gruperas.api", failing);
            tap(playlists.getChildAt(0));
            saysError(activity, FragmentPlaylist.class, R.string.error_list_song);
            // Set back before Back, so loads made on returning reach the working server.
            System.setProperty("gruperas.api", server);
            activity.onBackPressed();
            idle();

            tap(artists.getChildAt(0));
            View artist = shown(activity).getView();
            assertTrue(TestSupport.idleUntil(() -> count(artist.findViewById(R.id.ly_songs_list)) == 5));
            System.setProperty("gruperas.api", failing);
            tap(artist.findViewById(R.id.btn_more_songs));
            saysError(activity, FragmentArtistSongs.class, R.string.error_list_song);
            System.setProperty("gruperas.api", server);
            activity.onBackPressed();
            idle();
            ViewGroup albums = shown(activity).getView().findViewById(R.id.rv_albums_list);
            // getChildCount is checked too, so the first album row exists as a laid-out child for
            // getChildAt to return.
            assertTrue(TestSupport.idleUntil(() -> count(albums) == 2 && albums.getChildCount() == 2));
            System.setProperty("gruperas.api", failing);
            tap(albums.getChildAt(0));
            saysError(activity, FragmentAlbum.class, R.string.error_list_song);
            Config.GetExpireList = true; // the artist's songs are cached: an expired list asks again
            activity.onBackPressed();
            idle();
            // On Back the artist screen asks for its songs again, because the list is marked
            // expired, and gets the error.
            saysError(activity, FragmentArtist.class, R.string.error_list_song);
            tap(shown(activity).getView().findViewById(R.id.btn_more_albums));
            // More Albums on the failing server gives the album-list error message.
            saysError(activity, FragmentAlbumsList.class, R.string.error_list_albums);
            // Two Backs leave the album list and then the artist screen, returning to home.
            activity.onBackPressed();
            idle();
            activity.onBackPressed();
            idle();

            tap(activity.findViewById(R.id.btn_top_songs_list));
            saysError(activity, FragmentTopSongList.class, R.string.error_list_top);
            activity.onBackPressed();
            idle();
            tap(activity.findViewById(R.id.btn_more_artist));
            saysError(activity, FragmentArtistList.class, R.string.error_list_artist);
            // The menu is used from the artist-list screen, still on the failing server.
            menu(activity, R.id.menu_main_recommended);
            saysError(activity, FragmentRecommended.class, R.string.error_list_playlist);
            search(activity, "love");
            // Search reports its failure with its own string, search_error.
            saysError(activity, FragmentSearch.class, R.string.search_error);
        } finally {
            System.setProperty("gruperas.api", server);
            // Stopping with a delay of 0 closes the failing server at once, after the property is
            // set back.
            down.stop(0);
        }
    }

    /** The screen shown is of this type, its loading gone and the error said in a toast. */
    private static void saysError(ActivityMain activity, Class<? extends Fragment> screen, int message) throws Exception {
        // isInstance accepts the given fragment type or any subclass of it.
        assertTrue(screen.isInstance(shown(activity)));
        String error = activity.getString(message);
        // The loading view's disappearance and the toast text are polled together, since both
        // follow the failed request's reply.
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.progress_loading).getVisibility() == View.GONE
                && error.equals(ShadowToast.getTextOfLatestToast())));
        // Clearing the recorded toasts keeps the next check from matching this one, since several
        // screens use the same error string.
        ShadowToast.reset();
    }

    private static void search(ActivityMain activity, String word) {
        menu(activity, R.id.menu_main_search);
        // Opening search from the menu sets this flag and shows the toolbar's text field.
        assertTrue(activity.mIsShowTextSearch);
        EditText field = activity.findViewById(R.id.toolbar_search_text);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText(word);
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor-action listener, as the
        // keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertTrue(shown(activity) instanceof FragmentSearch);
    }

    /** Taps the sort button and picks the entry from the popup menu it shows. */
    private static void sortBy(View button, int itemId) {
        tap(button);
        // The popup's content view is a ListView whose items are MenuItems; getLatestPopupWindow
        // returns the popup that the button just opened.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                // performItemClick runs the popup's item listener with the matching position and
                // id.
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        idle();
    }

    private static Fragment shown(ActivityMain activity) {
        // main_layout is the container the screens are placed in, so the fragment found there is
        // the one on display.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    private static void menu(ActivityMain activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction returns false when no item with that id performs an action, so
        // the assertion catches a missing entry.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here.
        assertTrue(view.performClick());
        idle();
    }

    private static void idle() {
        // idle runs only tasks already due on the main looper; replies still on background threads
        // need TestSupport.idleUntil.
        shadowOf(getMainLooper()).idle();
    }

    /** The rows of a list: a RecyclerView's items (bound as when scrolled to), a layout's children. */
    private static int count(View list) {
        // For a RecyclerView, getItemCount counts every item the adapter holds, laid out or not;
        // for a plain layout, its children are its rows.
        return list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount()
                : ((ViewGroup) list).getChildCount();
    }

    /** The text of the view with this id in each row of a list. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(View list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            View row;
            if (list instanceof RecyclerView) {
                RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = ((RecyclerView) list).getAdapter();
                // Each position gets a new holder that the adapter binds, so rows off screen are
                // read too and the list's own views are left as they are.
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                row = holder.itemView;
            } else {
                row = ((ViewGroup) list).getChildAt(i);
            }
            // A row without a view of this id, or whose view is not a TextView, makes this throw
            // and fails the test.
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
