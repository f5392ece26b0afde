/*
 * Robolectric tests that drive the running app through home rows, toolbar menu entries, popup
 * menus and dialogs, then check both the screens and the database rows read back with
 * ActiveAndroid Select queries. Each test starts the app through TestSupport.startApp and idles
 * the main looper after every action, so posted UI work has run before anything is asserted. The
 * helpers at the end pick toolbar entries, answer the latest AlertDialog and read texts and
 * drawable resource ids, while SongMenuTest supplies popup picking and the fragment currently
 * shown. The last test calls Utils directly with the application context, without any screen.
 */
package com.lanneno.gruperas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.Utils;
import com.lanneno.gruperas.fragments.FragmentArtist;
import com.lanneno.gruperas.fragments.FragmentFavouriteSongs;
import com.lanneno.gruperas.model.Artist;
import com.lanneno.gruperas.model.Playlist;
import com.lanneno.gruperas.model.PlaylistSong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Favourite songs and artists and the user's playlists, stored through the ActiveAndroid
 * replacement (issues 4 and 6). Home's first top song is s07 "Love After Dark", its first artist
 * The Night Owls, whose first album "After Midnight" holds s06 and s07.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesAndPlaylistsTest {

    @Test
    public void songHeartStoresListsAndRemovesTheSong() throws Exception {
        // Home's first row is s07; its heart is expected to show ic_favorite before the tap and
        // ic_favorite1 after it, and resOf compares the resource ids Robolectric records rather
        // than Drawable objects.
        ActivityMain activity = TestSupport.startApp();
        assertEquals(R.drawable.ic_favorite, resOf(homeHeart(activity).getDrawable()));
        homeHeart(activity).performClick();
        idle();
        // The stored favourite is the model Song, a database row, not the Pojo Song imported for
        // playback data, hence the fully qualified name.
        List<com.lanneno.gruperas.model.Song> rows = new Select().from(com.lanneno.gruperas.model.Song.class).execute();
        assertEquals(1, rows.size());
        assertEquals("Love After Dark", rows.get(0).getSong());
        assertEquals(R.drawable.ic_favorite1, resOf(homeHeart(activity).getDrawable()));
        assertEquals("Song added to your favourites", ShadowToast.getTextOfLatestToast());

        // Opening favourites from the toolbar replaces the main fragment; the count label uses the
        // singular "1 song" here and the plural "0 songs" once the list is empty.
        menu(activity, R.id.menu_main_favourite_songs);
        assertTrue(SongMenuTest.shown(activity) instanceof FragmentFavouriteSongs);
        assertEquals("1 song", text(activity.getWindow().getDecorView(), R.id.tv_favourite_total_song));
        RecyclerView list = activity.findViewById(R.id.rv_favourite_song_list);
        assertEquals("Love After Dark", text(list.getChildAt(0), R.id.tv_song_name));

        // Back returns to home, and the idle lets the back transaction finish before homeHeart
        // reads row 0 again.
        activity.onBackPressed();
        idle();
        homeHeart(activity).performClick();
        idle();
        // The second tap deletes the row instead of inserting a second one, so the heart toggles.
        assertEquals(0, new Select().from(com.lanneno.gruperas.model.Song.class).execute().size());
        assertEquals(R.drawable.ic_favorite, resOf(homeHeart(activity).getDrawable()));
        // Reopening favourites after the removal checks that the screen reloads from the database
        // rather than showing the earlier count.
        menu(activity, R.id.menu_main_favourite_songs);
        assertEquals("0 songs", text(activity.getWindow().getDecorView(), R.id.tv_favourite_total_song));
    }

    @Test
    public void artistHeartStoresListsAndRemovesTheArtist() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        openFirstArtist(activity);
        // another artist from the screen's (shuffled) strip, loaded a second later, then Back:
        // the heart is for the artist shown again
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The artist screen's own strip of artists is filled after the delay idled above; the wait
        // needs at least two children so one of them is not The Night Owls.
        RecyclerView strip = activity.findViewById(R.id.rv_artists_list);
        assertTrue(TestSupport.idleUntil(() -> strip.getChildCount() > 1));
        // The strip is shuffled, so The Night Owls may be its first child; in that case the second
        // child is tapped instead, so the click opens a different artist.
        strip.getChildAt(text(strip.getChildAt(0), R.id.tv_artist_title).equals("The Night Owls") ? 1 : 0).performClick();
        // Running the transaction now makes the new FragmentArtist set its static mId, so the
        // other artist's id is read before Back replaces it.
        activity.getSupportFragmentManager().executePendingTransactions();
        String other = FragmentArtist.mId;
        // Back before the other artist's songs arrive: they do not replace The Night Owls' songs
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Waits until the other artist's album response has been stored under its
        // "/albums.json.V1." preference key, meaning its request finished after the screen was
        // left.
        assertTrue(TestSupport.idleUntil(() -> !Config.getPreference().getString("/albums.json.V1." + other).isEmpty()));
        // The short sleep and idle give any result posted by that finished request the chance to
        // reach the UI, so the check below would catch it overwriting the list.
        Thread.sleep(200);
        idle();
        LinearLayout songs = activity.findViewById(R.id.ly_songs_list);
        // The first song listed is still s07, so the late response for the other artist did not
        // replace The Night Owls' songs.
        assertEquals("Love After Dark", text(songs.getChildAt(0), R.id.tv_song_name));
        // The play button puts the artist's songs in the current queue; its first entry is checked
        // through Config.getCurrentData.
        activity.findViewById(R.id.ib_artist_play).performClick();
        idle();
        assertEquals("Love After Dark", Config.getCurrentData().get(0).getSong());
        // The toolbar heart is read once and the same MenuItem reference is checked for every
        // later change of visibility and icon.
        MenuItem heart = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_main_favorite_artist);
        assertTrue(heart.isVisible());
        assertEquals(R.drawable.ic_favorite, resOf(heart.getIcon()));

        menu(activity, R.id.menu_main_favorite_artist);
        List<Artist> rows = new Select().from(Artist.class).execute();
        assertEquals(1, rows.size());
        // The stored artist id is "a2", the id the app keeps for The Night Owls, as the favourites
        // grid below confirms by name.
        assertEquals("a2", rows.get(0).getArtistId());
        assertEquals(R.drawable.ic_favorite1, resOf(heart.getIcon()));

        // The favourite artists screen hides the artist heart, and Back to the artist screen shows
        // it again.
        menu(activity, R.id.menu_main_favourite_artists);
        assertFalse(heart.isVisible());
        RecyclerView grid = activity.findViewById(R.id.rv_artist_favorite_list);
        assertEquals("The Night Owls", text(grid.getChildAt(0), R.id.tv_custom_artist_mame));

        activity.onBackPressed();
        idle();
        assertTrue(heart.isVisible());
        // A second pick of the heart removes the stored artist and restores the ic_favorite icon.
        menu(activity, R.id.menu_main_favorite_artist);
        assertEquals(0, new Select().from(Artist.class).execute().size());
        assertEquals(R.drawable.ic_favorite, resOf(heart.getIcon()));
    }

    @Test
    public void playlistIsCreatedGetsASongOnceShowsItAndLosesIt() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        menu(activity, R.id.menu_main_my_playlists);
        // The add button opens a name dialog; answerDialog types "Road trip" and presses OK.
        activity.findViewById(R.id.ib_add_playlist).performClick();
        answerDialog("Road trip");
        // The new playlist is the list's first row and starts with "0 songs".
        View row = ((RecyclerView) activity.findViewById(R.id.rv_my_list)).getChildAt(0);
        assertEquals("Road trip", text(row, R.id.tv_myplaylist_title));
        assertEquals("0 songs", text(row, R.id.tv_myplaylist_subtitle));
        activity.onBackPressed();
        idle();

        // Home row 0's song is offered to the same playlist twice; each time the picker lists the
        // playlist, hides its empty hint, and closes after the tap.
        for (int i = 0; i < 2; i++) {
            SongMenuTest.openSongMenu(activity, 0);
            SongMenuTest.pick(R.id.menu_add_playlist);
            assertEquals(View.GONE, activity.findViewById(R.id.my_playlist_empty).getVisibility());
            RecyclerView picker = activity.findViewById(R.id.my_playlist_list);
            assertEquals("Road trip", text(picker.getChildAt(0), R.id.tv_myplaylist_title));
            picker.getChildAt(0).performClick();
            idle();
            assertEquals(View.GONE, activity.findViewById(R.id.my_playlist_layout).getVisibility());
        }
        // The latest toast is the added message, yet only one PlaylistSong row exists, so the
        // second pick does not store a duplicate.
        assertEquals("Song added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new Select().from(PlaylistSong.class).execute().size());

        // Reopening my playlists shows the updated count, "1 song", and tapping the row opens its
        // detail list.
        menu(activity, R.id.menu_main_my_playlists);
        row = ((RecyclerView) activity.findViewById(R.id.rv_my_list)).getChildAt(0);
        assertEquals("1 song", text(row, R.id.tv_myplaylist_subtitle));
        row.performClick();
        idle();
        RecyclerView songs = activity.findViewById(R.id.rv_my_playlist_detail);
        assertEquals(1, songs.getChildCount());
        assertEquals("Love After Dark", text(songs.getChildAt(0), R.id.tv_my_playlist_title));

        // played from the playlist, the song keeps its artist for the big player's "Go to artist"
        songs.getChildAt(0).performClick();
        idle();
        activity.findViewById(R.id.big_player_menu).performClick();
        idle();
        SongMenuTest.pick(R.id.menu_go_to_artist);
        assertTrue(TestSupport.idleUntil(() -> SongMenuTest.shown(activity) instanceof FragmentArtist));
        assertEquals("The Night Owls", text(SongMenuTest.shown(activity).getView(), R.id.tv_artist_title));
        activity.onBackPressed();
        idle();
        // The list is fetched again after Back, since the detail screen's views may have been
        // recreated.
        songs = activity.findViewById(R.id.rv_my_playlist_detail);

        // The row's delete icon removes the song; the list, a toast and the playlist's stored
        // total all reflect it.
        songs.getChildAt(0).findViewById(R.id.iv_my_playlist_song_delete).performClick();
        idle();
        assertEquals(0, songs.getChildCount());
        assertEquals("Song removed from the playlist", ShadowToast.getTextOfLatestToast());
        // onlyPlaylist also asserts that exactly one playlist row still exists.
        assertEquals(0, onlyPlaylist().getTotalSongs());
    }

    @Test
    public void playlistMenuRenamesAndDeletesThePlaylistWithItsSongs() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        // The playlist and its one song are stored directly through the model and Utils, with no
        // screen involved.
        Playlist playlist = new Playlist();
        playlist.name = "Old name";
        playlist.save();
        Utils.AddSongToPlaylist(activity, playlist, song("s01", "Endless Love"), false);
        menu(activity, R.id.menu_main_my_playlists);
        menu(activity, R.id.menu_main_my_playlists);
        RecyclerView list = activity.findViewById(R.id.rv_my_list);
        assertEquals(1, list.getChildCount());
        // With a playlist present, the empty message stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_message_empty).getVisibility());

        // The row's options icon opens a popup whose update item shows a rename dialog with a text
        // field.
        list.getChildAt(0).findViewById(R.id.iv_myplaylist_options).performClick();
        idle();
        SongMenuTest.pick(R.id.menu_playlist_update);
        answerDialog("New name");
        assertEquals("New name", text(list.getChildAt(0), R.id.tv_myplaylist_title));
        // The rename reaches both the row's title and the stored Playlist name.
        assertEquals("New name", onlyPlaylist().getName());
        assertEquals("Playlist renamed", ShadowToast.getTextOfLatestToast());

        list.getChildAt(0).findViewById(R.id.iv_myplaylist_options).performClick();
        idle();
        SongMenuTest.pick(R.id.menu_playlist_delete);
        // The delete confirmation has no text field, so null presses OK without typing.
        answerDialog(null);
        assertEquals(0, list.getChildCount());
        assertEquals(0, new Select().from(Playlist.class).execute().size());
        // Deleting the playlist also deletes its PlaylistSong rows, leaving both tables empty.
        assertEquals(0, new Select().from(PlaylistSong.class).execute().size());
        assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumMenuAddsAllItsSongsToThePickedPlaylist() throws Exception {
        final ActivityMain activity = TestSupport.startApp();
        Playlist playlist = new Playlist();
        playlist.name = "Mix";
        playlist.save();
        // already in it: the batch skips it, the message counts the songs offered
        Utils.AddSongToPlaylist(activity, playlist, song("s07", "Love After Dark"), false);
        // Waits for the album list to load; its first album, "After Midnight", holds s06 and s07.
        openFirstArtist(activity);
        final RecyclerView albums = activity.findViewById(R.id.rv_albums_list);
        assertTrue(TestSupport.idleUntil(() -> albums.getChildCount() > 0));
        assertEquals("After Midnight", text(albums.getChildAt(0), R.id.tv_custom_album_mame));

        // The album's options icon opens a popup with the add-album-to-playlist item, which shows
        // the playlist picker.
        albums.getChildAt(0).findViewById(R.id.iv_menu_options).performClick();
        idle();
        SongMenuTest.pick(R.id.menu_add_album_to_playlist);
        final RecyclerView picker = activity.findViewById(R.id.my_playlist_list);
        assertTrue(TestSupport.idleUntil(() -> picker.getChildCount() > 0));
        picker.getChildAt(0).performClick();
        idle();
        // Worked count: the playlist already held s07 (1 row), the album offers s06 and s07, s07
        // is skipped and s06 added, giving 2 rows while the toast counts both offered songs.
        assertEquals("2 songs added to the playlist", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new Select().from(PlaylistSong.class).execute().size());
        assertEquals(2, onlyPlaylist().getTotalSongs());
    }

    @Test
    public void addSongAndAddArtistToggleAndNeverDuplicate() {
        // Utils is called with the application context, so no activity is needed.
        Context context = RuntimeEnvironment.getApplication();
        Song song = song("s01", "Endless Love");
        // AddSong with a Pojo Song toggles: true when it stores the song, false when it removes an
        // existing favourite, as VerifyFavouriteSong confirms each time.
        assertTrue(Utils.AddSong(context, song));
        assertTrue(Utils.VerifyFavouriteSong(song));
        assertFalse(Utils.AddSong(context, song));
        assertFalse(Utils.VerifyFavouriteSong(song));
        // The field-by-field overload is called twice for s02; with s01 already removed, exactly
        // one row remains, so this overload neither toggles nor duplicates.
        for (int i = 0; i < 2; i++) {
            Utils.AddSong(context, "s02", "al1", "Luna Rivera", "a1", "04:02", "i.jpg", "s02.mp3", "Love Me Slowly", "/song/s02");
        }
        assertEquals(1, new Select().from(com.lanneno.gruperas.model.Song.class).execute().size());

        com.lanneno.gruperas.Pojo.Artist artist = new com.lanneno.gruperas.Pojo.Artist();
        artist.id = "a1";
        artist.artist = "Luna Rivera";
        // AddArtist with a Pojo Artist toggles the same way, keyed by the id "a1".
        assertTrue(Utils.AddArtist(context, artist));
        assertTrue(Utils.VerifyArtistFavorite("a1"));
        assertFalse(Utils.AddArtist(context, artist));
        assertFalse(Utils.VerifyArtistFavorite("a1"));
        // As with songs, two calls of the field overload for "a3" leave one row, a1 having been
        // removed.
        for (int i = 0; i < 2; i++) {
            Utils.AddArtist(context, "a3", "Marco Sol", "i.jpg");
        }
        assertEquals(1, new Select().from(Artist.class).execute().size());
    }

    /**
     * Runs every main-looper task that is due now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** An entry of the toolbar's menu, picked as a tap on it does. */
    private static void menu(ActivityMain activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Idling lets the fragment change or dialog the entry triggers appear before the caller
        // reads the screen.
        idle();
    }

    /** Types the text (when given) into the latest dialog's field and presses its OK button. */
    private static void answerDialog(String input) {
        // The dialog's custom view is cast to EditText, so a text input works only for dialogs
        // whose view is a bare EditText; null skips the typing for confirmation dialogs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (input != null) {
            ((EditText) shadowOf(dialog).getView()).setText(input);
        }
        // Pressing the positive button submits the dialog, and the idle runs whatever it posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Waits for home's artist list to load, checks the first artist is The Night Owls and opens
     * it, asserting that FragmentArtist is shown.
     */
    private static void openFirstArtist(ActivityMain activity) throws Exception {
        final RecyclerView artists = activity.findViewById(R.id.rv_artist_list);
        assertTrue(TestSupport.idleUntil(() -> artists.getChildCount() > 0));
        assertEquals("The Night Owls", text(artists.getChildAt(0), R.id.tv_artist_title));
        artists.getChildAt(0).performClick();
        idle();
        assertTrue(SongMenuTest.shown(activity) instanceof FragmentArtist);
    }

    /**
     * Reads the heart of home's first song row, which is s07.
     */
    private static ImageView homeHeart(ActivityMain activity) {
        LinearLayout rows = activity.findViewById(R.id.ly_song_list);
        return rows.getChildAt(0).findViewById(R.id.iv_song_favourite);
    }

    /**
     * Returns the resource id Robolectric recorded when the drawable was created from a resource.
     */
    private static int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Finds the view with the id under the given parent and returns its text as a String; it
     * expects a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless exactly one playlist is stored, then returns it.
     */
    private static Playlist onlyPlaylist() {
        List<Playlist> rows = new Select().from(Playlist.class).execute();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /**
     * Builds a Pojo Song with only id, title and a url of "/song/" plus the id, leaving its other
     * fields at their defaults.
     */
    private static Song song(String id, String title) {
        Song song = new Song();
        song.id = id;
        song.song = title;
        song.url = "/song/" + id;
        return song;
    }
}
