/*
 * Runs the app against a local API server fed from a catalogue file, waits until home has filled
 * its three lists, prints their texts and saves a screenshot of the window. The server's base URL
 * reaches the app through the "gruperas.api" system property, which RestClient reads each time it
 * hands out its client. That property must be set before the activity is built. The screenshot
 * relies on the native graphics mode and the screen qualifiers set on the class.
 */
package com.lanneno.gruperas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import songhub.ApiServer;

/**
 * The app's start as the host does it (README): the stand-in API server from stubs/ on 127.0.0.1,
 * the app pointed at it, ActivityMain launched in Robolectric; prints what home shows and writes a
 * PNG of the screen to target/home.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0, "stubs/server/catalogue.json");
        // Set before building ActivityMain, since RestClient rebuilds its client only when this
        // property differs from the base it last used.
        System.setProperty("gruperas.api", server.baseUrl());
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Home fills its lists asynchronously, so the texts are read only after homeLoaded reports
        // all three lists have children.
        TestSupport.idleUntil(() -> homeLoaded(activity));
        System.out.println("Home, from " + server.baseUrl());
        System.out.println("Playlists: " + texts(activity.findViewById(R.id.rv_playlist_list)));
        System.out.println("Artists: " + texts(activity.findViewById(R.id.rv_artist_list)));
        System.out.println("Top songs: " + texts(activity.findViewById(R.id.ly_song_list)));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which comes from the screen qualifiers
        // on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/home.png");
        server.stop();
    }

    private static boolean homeLoaded(ActivityMain activity) {
        RecyclerView playlists = activity.findViewById(R.id.rv_playlist_list);
        RecyclerView artists = activity.findViewById(R.id.rv_artist_list);
        LinearLayout songs = activity.findViewById(R.id.ly_song_list);
        // Null checks come first because the lists may not be inflated yet while home is still
        // loading.
        return playlists != null && artists != null && songs != null && songs.getChildCount() > 0
                && playlists.getChildCount() > 0 && artists.getChildCount() > 0;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects texts depth-first in child order; views that are neither TextView nor ViewGroup
        // add nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
