/*
 * Checks the ordering rules of DataSongs and the ad filter of AdvertisingOwnData, both built with
 * Gson from JSON shaped like the API's data. The first test shows that sorting and limiting return
 * copies and leave results in server order. The second installs a package through Robolectric's
 * shadow package manager and expects its ad to drop out.
 */
package com.lanneno.gruperas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.lanneno.gruperas.Pojo.AdvertisingOwn;
import com.lanneno.gruperas.Pojo.AdvertisingOwnData;
import com.lanneno.gruperas.Pojo.DataSongs;
import com.lanneno.gruperas.Pojo.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The order, sort and limit rules of DataSongs and the installed-app filter of the own ads (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void songsKeepServerOrderSortAsCopyAndLimit() {
        DataSongs data = new Gson().fromJson("{\"results\":[{\"id\":\"s1\",\"song\":\"Neon Love\"},"
                + "{\"id\":\"s2\",\"song\":\"after Midnight\"},{\"id\":\"s3\",\"song\":\"Blue Waves\"},"
                + "{\"id\":\"s4\",\"song\":\"City of Owls\"}]}", DataSongs.class);

        assertEquals(Arrays.asList("s1", "s2", "s3", "s4"), ids(data.getResults()));
        assertEquals(Arrays.asList("s1", "s2", "s3", "s4"), ids(data.getResults(false)));
        // The case-insensitive sort puts "after Midnight" first, then "Blue Waves", "City of Owls"
        // and "Neon Love"; a case-sensitive comparison would put the lowercase "a" last.
        assertEquals(Arrays.asList("s2", "s3", "s4", "s1"), ids(data.getResults(true)));
        // Asked again after the sort to prove that getResults(true) sorted a copy and left results
        // untouched.
        assertEquals(Arrays.asList("s1", "s2", "s3", "s4"), ids(data.getResults()));

        assertEquals(Arrays.asList("s1", "s2"), ids(data.getResults(2, false)));
        // The limit is applied after sorting: the first three of the alphabetic order, so s1 is
        // left out.
        assertEquals(Arrays.asList("s2", "s3", "s4"), ids(data.getResults(3, true)));
        // A max above the size is cut to the size by Math.min, so subList gets a valid end.
        assertEquals(Arrays.asList("s1", "s2", "s3", "s4"), ids(data.getResults(10, false)));
        assertEquals(4, data.getResults().size());
    }

    @Test
    public void adsLeaveOutInstalledApps() {
        Context app = RuntimeEnvironment.getApplication();
        AdvertisingOwnData data = new Gson().fromJson("{\"results\":[{\"id\":\"com.example.radio\",\"image\":\"a.jpg\"},"
                + "{\"id\":\"com.example.weather\",\"image\":\"b.jpg\"}]}", AdvertisingOwnData.class);
        // Neither package is installed yet, so both ads come back in JSON order.
        assertEquals(Arrays.asList("com.example.radio", "com.example.weather"), adIds(data.getResults(app)));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.radio";
        // The same data object is filtered again, showing that the filter checks the package
        // manager on each call.
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertEquals(Arrays.asList("com.example.weather"), adIds(data.getResults(app)));
    }

    private static List<String> ids(List<Song> songs) {
        List<String> ids = new ArrayList<>();
        for (Song song : songs) {
            ids.add(song.getId());
        }
        return ids;
    }

    private static List<String> adIds(List<AdvertisingOwn> ads) {
        List<String> ids = new ArrayList<>();
        for (AdvertisingOwn ad : ads) {
            ids.add(ad.getId());
        }
        return ids;
    }
}
