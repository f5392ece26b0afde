package com.lanneno.gruperas;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.lanneno.gruperas.advertising.AdsOwnLayer;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.fragments.FragmentHome;
import com.lanneno.gruperas.services.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import songhub.ApiServer;

/**
 * Shared by the tests: the stand-in API server from stubs/ (one per JVM, its address kept in the
 * system property that RestClient reads), the app's static state set back as a new process has it,
 * and a main looper that waits for the network's replies.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static String server() throws Exception {
        String base = System.getProperty("gruperas.api");
        // The first call starts the server on a free port and keeps its address in the property
        // that RestClient reads. Later calls and tests reuse it, so a test that changes the
        // property must set it back.
        if (base == null) {
            base = ApiServer.start(0, "stubs/server/catalogue.json").baseUrl();
            System.setProperty("gruperas.api", base);
        }
        return base;
    }

    /** Static state as a new process has it: Robolectric gives each test a new application. */
    public static void reset() throws Exception {
        // Drops the preferences object of the previous test's application.
        setStatic(Config.class, "Preference", null);
        setStatic(FragmentHome.class, "mSongData", new ArrayList<Song>());
        Config.mCurrentData = new ArrayList<>();
        Config.mCurrentPosition = -1;
        Config.CURRENT_ARTIST = null;
        Config.playerServiceStarted = false;
        Config.playerShuffleActive = false;
        Config.GetExpireList = false;
        PlayerService.mPlayerService = null;
        PlayerService.isPlaying = false;
        PlayerService.pausedByUser = false;
        AdsOwnLayer.dispose();
        // Every media source is reported as 180000 ms (3 min) long, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper, giving background requests time, until the condition holds or 10 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 passes of 50 ms give 10 s. The sleep gives background threads time to post their
        // replies.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Checked once more, so a condition met on the last pass counts. A timeout returns false
        // and does not throw.
        return condition.getAsBoolean();
    }

    /** The app's start against the stand-in server, returned once home shows its top songs. */
    public static ActivityMain startApp() throws Exception {
        return launch().get();
    }

    /** As startApp, with the controller that pauses, saves and stops the activity. */
    public static ActivityController<ActivityMain> launch() throws Exception {
        reset();
        server();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        final ActivityMain activity = controller.get();
        idleUntil(() -> {
            LinearLayout songs = activity.findViewById(R.id.ly_song_list);
            return songs != null && songs.getChildCount() > 0;
        });
        return controller;
    }
}
