/*
 * Robolectric tests of the popup menu on home's song rows, plus static helpers the other test
 * classes reuse: openSongMenu taps a row's menu icon, pick taps an item of the latest popup
 * window, and shown returns the fragment in the main container. Each test opens the menu on a row,
 * picks one item and checks its effect: a lyrics AlertDialog, the artist screen, a share chooser,
 * or the playlist picker. The helpers idle the main looper after each tap so the popup or its
 * result exists before it is read.
 */
package com.lanneno.gruperas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.fragments.FragmentArtist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A song row's menu on home (issue 6): lyrics, go to artist, share and add to playlist.
 * Home's first top song is s07 "Love After Dark" by The Night Owls (with lyrics), the fifth s08
 * "Neon Love" (without).
 */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    /**
     * Taps an item of the popup menu shown last. The app's popups are androidx PopupMenus, which
     * Robolectric's getLatestPopupMenu does not see; they show their items as a ListView in a
     * PopupWindow, so the item is tapped there (performItemClick), as a finger would.
     */
    static void pick(int itemId) {
        // The latest popup window's content view is the ListView holding the menu items.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter adapter = list.getAdapter();
        // Items are matched by MenuItem id; an id not found throws AssertionError so the calling
        // test fails there.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                // The null view is enough for performItemClick, which takes the position and item
                // id.
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("item not in the popup menu");
    }

    static void openSongMenu(ActivityMain activity, int row) {
        LinearLayout rows = activity.findViewById(R.id.ly_song_list);
        // The menu icon inside the given row of home's song list opens that row's popup.
        rows.getChildAt(row).findViewById(R.id.iv_menu_song).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static AlertDialog lyricsOf(ActivityMain activity, int row) throws Exception {
        // The previous dialog is kept so the wait ends only once a new lyrics dialog appears.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        openSongMenu(activity, row);
        pick(R.id.menu_show_lyrics);
        assertTrue(TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void lyricsShowTheSongsTextOrTheShortMessage() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        AlertDialog dialog = lyricsOf(activity, 0);
        assertEquals("Love After Dark", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Streetlights hum a quiet tune\nwe dance"));
        dialog.dismiss();

        // Row 4 is the fifth song, s08, which has no lyrics, so the dialog shows the short
        // message.
        dialog = lyricsOf(activity, 4);
        assertEquals("Neon Love", shadowOf(dialog).getTitle().toString());
        assertEquals("No lyrics for this song.", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void goToArtistOpensTheSongsArtist() throws Exception {
        final ActivityMain activity = TestSupport.startApp();
        openSongMenu(activity, 0);
        pick(R.id.menu_go_to_artist);
        // The artist screen may arrive after queued work, so the test waits for it.
        assertTrue(TestSupport.idleUntil(() -> shown(activity) instanceof FragmentArtist));
        TextView name = shown(activity).getView().findViewById(R.id.tv_artist_title);
        assertEquals("The Night Owls", name.getText().toString());
    }

    @Test
    public void shareStartsAChooserWithTheSongsLink() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        openSongMenu(activity, 0);
        pick(R.id.menu_shared_song);
        // The share item starts a chooser wrapping an ACTION_SEND intent whose text is the song's
        // link ending in /song/s07.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://www.tunes-portal.example/song/s07", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addToPlaylistOpensThePickerWithItsHintWhenThereIsNoPlaylist() throws Exception {
        ActivityMain activity = TestSupport.startApp();
        openSongMenu(activity, 0);
        pick(R.id.menu_add_playlist);
        // With no playlist stored, the picker is shown with its empty hint and no rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_playlist_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_playlist_empty).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.my_playlist_list)).getChildCount());
    }

    static Fragment shown(ActivityMain activity) {
        // Returns the fragment in the main_layout container, or null when none is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }
}
