/*
 * Robolectric tests of playback: each test starts the app, taps one of home's top songs, then
 * builds PlayerService by hand from the intent the tap started, since Robolectric only records
 * started services. The tests act through the small and big player views,
 * NotificationButtonsReceiver, the telephony and audio focus shadows and ShutdownReceiver. They
 * check the service's static flags, Config's queue and position, what TinyDB stored and the
 * MediaPlayer read from the service's private mMediaPlayer field by reflection. Played files are
 * compared as DataSource strings built from TestSupport.server(), and the main looper is idled
 * after each action or advanced by set durations where progress or a song's end matters.
 */
package com.lanneno.gruperas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.TinyDB;
import com.lanneno.gruperas.receiver.NotificationButtonsReceiver;
import com.lanneno.gruperas.receiver.ShutdownReceiver;
import com.lanneno.gruperas.services.PlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The player (issue 7): a top song tapped on home plays in PlayerService, driven from the small
 * and big player, the notification's buttons, calls, audio focus and shutdown. Home's top songs
 * are, in order, s07 "Love After Dark" (The Night Owls), s01 "Endless Love", s15, s10 "Sol y Mar",
 * ... and s17 "Waves of Love" last (10 rows).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Prefix joined with PAUSE, PLAY, NEXT, PREVIOUS or CLOSE to form the actions sent to
     * NotificationButtonsReceiver.
     */
    private static final String PKG = "com.lanneno.gruperas.notification.";

    /**
     * The activity, controller and service fields are set by playRow and read by the helpers, so
     * every test calls playRow first.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityMain activity;
    private ServiceController<PlayerService> controller;
    private PlayerService service;

    /** Starts the app, taps home's top song at row and runs the service the tap started. */
    private void playRow(int row) throws Exception {
        activity = TestSupport.startApp();
        ViewGroup songs = activity.findViewById(R.id.ly_song_list);
        songs.getChildAt(row).performClick();
        idle();
        // The tap only records the start intent; buildService turns that intent into a
        // controllable service.
        controller = Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService());
        // Start id 1 is the first start; the queue test later sends start id 2 to the same
        // service.
        service = controller.create().startCommand(0, 1).get();
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reflection reads the service's private player; after shutdown it is null, which the last
     * test asserts.
     */
    private MediaPlayer player() throws Exception {
        Field field = PlayerService.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }

    private String playing() throws Exception {
        // The shadow's data source identifies which file the player has loaded.
        return shadowOf(player()).getDataSource().toString();
    }

    private static String mp3(String id) throws Exception {
        // Builds the expected data source for an id, for example "s07" becomes the server's
        // "mp3/s07.mp3".
        return DataSource.toDataSource(TestSupport.server() + "mp3/" + id + ".mp3").toString();
    }

    private void notificationButton(String action) {
        // The receiver is called directly with the prefixed action rather than through a
        // broadcast.
        new NotificationButtonsReceiver().onReceive(app, new Intent(PKG + action));
        idle();
    }

    @Test
    public void tappingSongPlaysItShowsSmallPlayerAndKeepsQueue() throws Exception {
        // Row 2 of home's top songs is s15.
        playRow(2);

        assertTrue(PlayerService.isPlaying);
        assertTrue(player().isPlaying());
        assertEquals(mp3("s15"), playing());
        assertEquals("Love Is a Lighthouse", text(R.id.small_player_title));
        assertEquals("Blue Harbor", text(R.id.small_player_artist));
        assertEquals(R.drawable.ic_player_pause, icon(R.id.small_player_play_pause));

        // TinyDB keeps position 2 and the 10-song queue with s15 at index 2.
        TinyDB stored = new TinyDB(app);
        assertEquals(2, stored.getInt(Config.PLAYER_CURRENT_POSITION, -1));
        ArrayList<Song> queue = stored.getListObject(Config.PLAYER_CURRENT_DATA, Song.class);
        assertEquals(10, queue.size());
        assertEquals("s15", queue.get(2).getId());
    }

    @Test
    public void playPauseFromSmallAndBigPlayer() throws Exception {
        playRow(0);

        // A pause from the small player sets pausedByUser, and the big player's icon changes too.
        click(R.id.small_player_play_pause);
        assertFalse(PlayerService.isPlaying);
        assertFalse(player().isPlaying());
        assertTrue(PlayerService.pausedByUser);
        assertEquals(R.drawable.ic_player_play, icon(R.id.big_player_play_pause));

        // Resuming from the big player clears pausedByUser and keeps s07 loaded rather than
        // another song.
        click(R.id.big_player_play_pause);
        assertTrue(player().isPlaying());
        assertFalse(PlayerService.pausedByUser);
        assertEquals(R.drawable.ic_player_pause, icon(R.id.small_player_play_pause));
        assertEquals(mp3("s07"), playing());
    }

    @Test
    public void nextAndPreviousWrapAroundAndShuffleMovesElsewhere() throws Exception {
        playRow(0);

        // Worked wrap: previous from position 0 goes to 9, the last of 10 rows (s17), and that
        // position is persisted.
        click(R.id.big_player_previous);
        assertEquals(9, Config.mCurrentPosition);
        assertEquals(mp3("s17"), playing());
        assertTrue(player().isPlaying());
        assertEquals("Waves of Love", text(R.id.small_player_title));
        assertEquals("Waves of Love", text(R.id.big_player_title));
        assertEquals(9, new TinyDB(app).getInt(Config.PLAYER_CURRENT_POSITION, -1));

        // Next from position 9 wraps back to 0, which is s07.
        click(R.id.big_player_next);
        assertEquals(0, Config.mCurrentPosition);
        assertEquals(mp3("s07"), playing());
        assertEquals("Love After Dark", text(R.id.big_player_title));

        // With shuffle on, next is expected to leave position 0; the played file and the big
        // player's title follow the song at the new position.
        click(R.id.big_player_shuffle);
        assertEquals(R.drawable.ic_player_shuffle_on, icon(R.id.big_player_shuffle));
        click(R.id.big_player_next);
        assertNotEquals(0, Config.mCurrentPosition);
        Song song = Config.mCurrentData.get(Config.mCurrentPosition);
        assertEquals(mp3(song.getId()), playing());
        assertEquals(song.getSong(), text(R.id.big_player_title));
    }

    @Test
    public void updatesMoveSeekBarDraggingSeeksAndSongEndPlaysNext() throws Exception {
        playRow(0);
        SeekBar seekBar = activity.findViewById(R.id.big_player_seekbar);

        // After 5 seconds of updates the seek bar spans 180000 ms, 3:00, and its progress is
        // within 1000 ms of 5000, since updates arrive in steps.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(180000, seekBar.getMax());
        assertEquals(5000, seekBar.getProgress(), 1000);
        assertEquals("00:05", text(R.id.big_player_elapsed));
        assertEquals("03:00", text(R.id.big_player_total));

        // Calling the listener with fromUser true acts as a drag; the player seeks to 170000 ms
        // and the elapsed label shows 02:50.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 170000, true);
        idle();
        assertEquals(170000, player().getCurrentPosition());
        assertEquals("02:50", text(R.id.big_player_elapsed));

        // Worked timing: from 170 s, 11 more seconds pass the 180 s end, so the service moves to
        // position 1 and plays s01.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, Config.mCurrentPosition);
        assertEquals(mp3("s01"), playing());
        assertTrue(player().isPlaying());
        assertEquals("Endless Love", text(R.id.small_player_title));
    }

    @Test
    public void queueShowsTheQueueAndTappingARowPlaysItAndClosesIt() throws Exception {
        playRow(0);

        // The queue button shows the queue panel over the player.
        click(R.id.big_player_queue);
        View queue = activity.findViewById(R.id.player_playlist_layout);
        assertEquals(View.VISIBLE, queue.getVisibility());
        RecyclerView list = activity.findViewById(R.id.player_playlist_list);
        // The RecyclerView is measured and laid out by hand so it binds rows and position 3 has a
        // view holder; 2000 px leaves room for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals(10, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Sol y Mar", ((TextView) row.findViewById(R.id.tv_song_name)).getText().toString());

        // Tapping a queue row hides the panel and starts the service again with the chosen song.
        row.performClick();
        idle();
        assertEquals(View.GONE, queue.getVisibility());
        assertNotNull(shadowOf(app).getNextStartedService());
        // Start id 2 delivers that second start to the running service, which then plays position
        // 3, s10, and persists it.
        controller.startCommand(0, 2);
        idle();
        assertEquals(mp3("s10"), playing());
        assertTrue(player().isPlaying());
        assertEquals("Sol y Mar", text(R.id.small_player_title));
        assertEquals(3, new TinyDB(app).getInt(Config.PLAYER_CURRENT_POSITION, -1));
    }

    @Test
    public void notificationButtonsDriveThePlayerAndCloseRemovesIt() throws Exception {
        playRow(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground notification's title joins song and artist with " - ", and it is the only
        // notification posted.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("Love After Dark - The Night Owls",
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, shadowOf(manager).size());

        // Each button drives the same player as the views: PAUSE sets pausedByUser, PLAY resumes,
        // NEXT and PREVIOUS change the song and the small player's title.
        notificationButton("PAUSE");
        assertFalse(player().isPlaying());
        assertTrue(PlayerService.pausedByUser);
        assertEquals(R.drawable.ic_player_play, icon(R.id.small_player_play_pause));
        notificationButton("PLAY");
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_player_pause, icon(R.id.small_player_play_pause));

        notificationButton("NEXT");
        assertEquals(mp3("s01"), playing());
        assertEquals("Endless Love", text(R.id.small_player_title));
        notificationButton("PREVIOUS");
        assertEquals(mp3("s07"), playing());
        assertEquals("Love After Dark", text(R.id.small_player_title));

        // CLOSE stops playback, leaves the foreground and removes the notification.
        notificationButton("CLOSE");
        assertFalse(PlayerService.isPlaying);
        assertFalse(player().isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void ringingCallPausesAndIdleResumesOnlyWhatItPaused() throws Exception {
        playRow(0);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // A ringing call pauses playback and the return to idle resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_player_play, icon(R.id.small_player_play_pause));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_player_pause, icon(R.id.small_player_play_pause));

        // an outgoing call goes off-hook without ringing
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertFalse(player().isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(player().isPlaying());

        // After a user pause, a ringing then idle call state leaves playback stopped, so a call
        // resumes only what it paused itself.
        click(R.id.small_player_play_pause);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertFalse(player().isPlaying());
        assertFalse(PlayerService.isPlaying);
    }

    @Test
    public void audioFocusLossPausesAndGainResumesUnlessUserPaused() throws Exception {
        playRow(0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener is taken from the service's last audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A transient loss that allows ducking leaves playback going, while a plain transient loss
        // pauses it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.ic_player_play, icon(R.id.small_player_play_pause));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.ic_player_pause, icon(R.id.small_player_play_pause));

        // After a user pause, regaining focus does not resume playback.
        click(R.id.small_player_play_pause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertFalse(player().isPlaying());
    }

    @Test
    public void notificationTapOpensBigPlayerWhoseHeartStoresTheSong() throws Exception {
        playRow(0);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());

        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The notification's content intent is delivered straight to the running activity through
        // onNewIntent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        activity.onNewIntent(tap);
        idle();
        // The tap expands the sliding panel, so the big player shows the current song and artist.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertEquals("Love After Dark", text(R.id.big_player_title));
        assertEquals("The Night Owls", text(R.id.big_player_artist));

        // The big player's heart stores s07 as a favourite row and also updates the heart on
        // home's row for the same song.
        click(R.id.big_player_favourite);
        assertEquals(1, new Select().from(com.lanneno.gruperas.model.Song.class)
                .where("SongId = ?", "s07").execute().size());
        assertEquals(R.drawable.ic_favorite1, icon(R.id.big_player_favourite));
        ViewGroup homeRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ly_song_list)).getChildAt(0);
        assertEquals(R.drawable.ic_favorite1, shadowOf(((ImageView) homeRow.findViewById(R.id.iv_song_favourite))
                .getDrawable()).getCreatedFromResId());

        // A second tap deletes the favourite and restores the ic_favorite icon.
        click(R.id.big_player_favourite);
        assertEquals(0, new Select().from(com.lanneno.gruperas.model.Song.class).execute().size());
        assertEquals(R.drawable.ic_favorite, icon(R.id.big_player_favourite));
    }

    @Test
    public void shutdownReleasesPlayback() throws Exception {
        playRow(0);
        // The player is kept before shutdown because the service's field becomes null.
        MediaPlayer before = player();

        new ShutdownReceiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        assertFalse(PlayerService.isPlaying);
        assertNull(player());
        // END state means the old player was released; the service also stopped itself, removed
        // its notification and shows the play icon.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(R.drawable.ic_player_play, icon(R.id.small_player_play_pause));
    }
}
