/*
 * Builds and updates a single ongoing media-player notification for the current song, using
 * collapsed and expanded custom layouts whose buttons broadcast actions to
 * NotificationButtonsReceiver. All state is static: the builder, the notification and both
 * RemoteViews are created lazily, cached, and rebuilt when a refresh flag is passed. A boolean
 * stored through Config's preferences records whether the notification is live: create and setPlay
 * set it, delete clears it, and setPause and disableButtons do nothing while it is false. Each
 * state change rebuilds the notification, adjusts button visibility and reposts it through
 * PlayerService.mPlayerService, which must already be set. The song shown is always the entry at
 * Config's current position in its current data list.
 */
package com.lanneno.gruperas.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.MainApplication;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.receiver.NotificationButtonsReceiver;
import com.lanneno.gruperas.services.PlayerService;

public class NotificationHandler {

    /**
     * Preference key for the "notification is live" flag; the flag is read and written through
     * Config.getPreference(), not through the in-memory create field.
     */
    private static final String NOTIFICATION_CREATE = "NOTIFICATION." + Config.BASENAME.toUpperCase() + ".CREATE";
    /**
     * One id is shared by startForeground, notify, cancel and the Glide NotificationTarget, so
     * every update replaces the same notification instead of adding a new one.
     */
    public static final Integer NOTIFICATION_ID = 1;
    private static int PRIORITY_HIGH = 1;
    private static boolean create = false;

    public static NotificationCompat.Builder mNotificationBuilder;
    public static Notification mNotification;
    public static NotificationManagerCompat mNotificationManager;
    private static RemoteViews mBigRemoteViews;
    private static RemoteViews mSmallRemoteViews;
    private static NotificationTarget notificationTarget;
    /**
     * Used both to create the channel on API 26+ and to build the notification, so the two must
     * stay equal or the notification has no matching channel.
     */
    private static String CHANNEL_ID = "com.lanneno.gruperas.01";


    private static void setCreate(boolean val) {
        Config.getPreference().putBoolean(NOTIFICATION_CREATE, val);
    }

    private static boolean getCreate() {
        return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification() {
        return getNotification(false);
    }

    /**
     * With refresh true, the builder is recreated and a new Notification object replaces the
     * cached one. Flags and bigContentView set on the old object are lost, which is why every
     * caller reapplies FLAG_NO_CLEAR and bigContentView after a refresh.
     */
    private static Notification getNotification(boolean refresh) {
        if (mNotification == null || refresh == true) {
            mNotificationBuilder = getNotificationBuilder(refresh);
            mNotification = mNotificationBuilder.build();
        }
        return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder() {
        return getNotificationBuilder(false);
    }

    /**
     * Recreating the builder also re-registers the notification channel on API 26+ and re-reads
     * the current song for the title, text and ticker.
     */
    private static NotificationCompat.Builder getNotificationBuilder(boolean refresh) {
        if (mNotificationBuilder == null || refresh == true)
            mNotificationBuilder = createNotificationBuilder();
        return mNotificationBuilder;
    }

    /**
     * Created lazily from the application context; delete checks that context for null before
     * reaching this.
     */
    private static NotificationManagerCompat getNotificationManager() {
        if (mNotificationManager == null)
            mNotificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        return mNotificationManager;
    }

    private static RemoteViews getSmallRemoteViews() {
        return getSmallRemoteViews(false);
    }

    /**
     * The field is assigned before initSmallRemoteViews runs, so the no-argument getter calls
     * inside init return this same object instead of recursing. A refresh gives a fresh layout
     * with all buttons, visibility and song data set again.
     */
    private static RemoteViews getSmallRemoteViews(boolean refresh) {
        if (mSmallRemoteViews == null || refresh == true) {
            mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_small_player);
            initSmallRemoteViews();
        }
        return mSmallRemoteViews;
    }


    private static RemoteViews getBigRemoteViews() {
        return getBigRemoteViews(false);
    }

    /**
     * Follows the same order as the small getter: assign first, then init, so init's own getter
     * calls reuse the new object.
     */
    private static RemoteViews getBigRemoteViews(boolean refresh) {
        if (mBigRemoteViews == null || refresh == true) {
            mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_big_player);
            initBigRemoteViews();
        }
        return mBigRemoteViews;
    }

    /**
     * Wires the buttons and resets the layout to its loading state, with the spinner shown and
     * play/pause hidden until setPlay or setPause chooses one. Every PendingIntent uses request
     * code 0, but each carries a different action, so the system keeps them as separate intents
     * rather than merging them. Through setupUIPlayer this can also trigger getNotification(),
     * which builds the notification from the small views that are already assigned.
     */
    private static void initSmallRemoteViews() {
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_CLOSE), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PLAY), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PAUSE), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_NEXT), 0));
        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

        setupUIPlayer(getSmallRemoteViews());
    }


    private static void initBigRemoteViews() {
        // On API levels below 16 the expanded layout is created but left unconfigured, and create
        // never attaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_CLOSE), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PLAY), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PAUSE), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_NEXT), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class).setAction(Config.NOTIFICATION_PREVIOUS), 0));
            getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);

            getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);

            getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);

            setupUIPlayer(getBigRemoteViews());
        }
    }

    /**
     * Fills song title, album and artist, then starts the cover load. Precondition: Config's
     * current position must be a valid index into the current data list. Example: if album is null
     * or "", the album view is set to GONE and its text cleared, so a stale album from the
     * previous song never shows.
     */
    private static void setupUIPlayer(RemoteViews remoteView) {
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        remoteView.setTextViewText(R.id.not_song, song.getSong());
        String album = song.getAlbum();
        if (album != null && album.length() != 0) {
            remoteView.setViewVisibility(R.id.not_album, View.VISIBLE);
            remoteView.setTextViewText(R.id.not_album, song.getAlbum());
        } else {
            remoteView.setViewVisibility(R.id.not_album, View.GONE);
            remoteView.setTextViewText(R.id.not_album, "");
        }
        remoteView.setTextViewText(R.id.not_artist, song.getArtist());

        // Songs without an id get the default cover image
        if(!song.getId().equals(""))
            putImageRemoteView(MainApplication.getAppContext(), remoteView, song.getImage());
        else
            putDefaultImageRemoteView(MainApplication.getAppContext(), remoteView);
    }

    /**
     * Loads the bundled default cover into the image view. Glide delivers the bitmap
     * asynchronously; the NotificationTarget then sets it on the layout and reposts the
     * notification it was given under NOTIFICATION_ID. Any exception is printed and swallowed.
     */
    private static void putDefaultImageRemoteView(Context context, RemoteViews remoteView) {
        try {
            notificationTarget = new NotificationTarget(context, R.id.not_image, remoteView, getNotification(), NOTIFICATION_ID);
            Glide.with(context.getApplicationContext()).asBitmap().load(R.drawable.ic_img_default).into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the default-image path, but loads from the song's URL and shows the default drawable
     * as a placeholder until the download finishes. The target is bound to whichever Notification
     * object getNotification() returns at this moment.
     */
    private static void putImageRemoteView(Context context, RemoteViews remoteView, String url) {
        try {
            notificationTarget = new NotificationTarget(context, R.id.not_image, remoteView, getNotification(), NOTIFICATION_ID);
            Glide.with(context.getApplicationContext()).asBitmap().load(url).apply(new RequestOptions().placeholder(R.drawable.ic_img_default)).into(notificationTarget);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the notification opens ActivityMain with SHOWBIGPLAYER set. CLEAR_TOP|SINGLE_TOP
     * reuse an existing instance at the top of the stack, and FLAG_UPDATE_CURRENT refreshes the
     * extras of an already existing PendingIntent.
     */
    private static NotificationCompat.Builder createNotificationBuilder() {
        Song song = Config.getCurrentData().get(Config.getCurrentPosition());
        Intent notificationIntent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
        notificationIntent.putExtra(Config.SHOWBIGPLAYER, true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On API 26+ a notification needs a channel. Creating one that already exists with the
        // same id does not create a duplicate, so calling this on every rebuild is tolerated.
        // Sound is nulled so that frequent reposts stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "gomusica_chanel_name";
            String description = "gomusica_chanel_description";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.setSound(null, null);
            NotificationManager notificationManager = MainApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Only the collapsed layout is set here; the expanded one is attached by the callers after
        // each build. Ongoing plus setAutoCancel(false) keep the notification from being dismissed
        // by a swipe or a tap. Example title and text: song "Intro" by "Band" gives "Intro -
        // Band".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MainApplication.getAppContext(), CHANNEL_ID)
                .setWhen(NOTIFICATION_ID)
                .setContent(getSmallRemoteViews())
                .setContentText(song.getSong() + " - " + song.getArtist())
                .setContentTitle(song.getSong() + " - " + song.getArtist())
                .setSmallIcon(R.drawable.ic_music_box)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker(song.getSong() + " - " + song.getArtist())
                .setContentIntent(resultPendingIntent);
        return builder;
    }

    /**
     * Order matters: the flag is set first so later setPause/disableButtons calls act. The
     * notification is then rebuilt, both layouts are re-initialised into the loading state with
     * fresh song data, the expanded view is attached, and the service is promoted to foreground
     * with the result. This method has no try/catch, so failures such as an invalid current
     * position reach the caller.
     */
    public static Notification create() {
        setCreate(true);
        getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
        initSmallRemoteViews();
        initBigRemoteViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Must be reassigned after every rebuild, because the builder only carries the
            // collapsed content view.
            getNotification().bigContentView = getBigRemoteViews();
        }
        // Calling startForeground again with the same id updates the visible notification in
        // place.
        PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
        return getNotification();
    }


    /**
     * Switches the buttons to show play, while the cached layouts keep the song text from their
     * last init; only the title, text and ticker are re-read by the rebuild. Does nothing once
     * delete has cleared the flag.
     */
    public static void setPause() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPlay() {
        try {
            // setPlay sets the flag itself, so unlike setPause it takes effect even after delete.
            // If the layouts were never created, the getters create and initialise them here.
            setCreate(true);
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the layouts into a loading state with navigation off. In the collapsed layout, both
     * previous views are hidden; in the expanded one, the disabled next and previous placeholders
     * replace the active buttons.
     */
    public static void disableButtons() {
        try {
            if (getCreate()) {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                // The service leaves the foreground state but keeps the notification (false), and
                // the notification is then reposted directly through the manager.
                PlayerService.mPlayerService.stopForeground(false);
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first so that any later setPause or disableButtons call does nothing.
     * stopForeground(true) removes the notification, and cancel removes it again by id. The cached
     * layouts and Notification object are not cleared, so the next create rebuilds the
     * notification but reuses the same layout objects.
     */
    public static void delete() {
        try {
            setCreate(false);
            PlayerService.mPlayerService.stopForeground(true);
            if (MainApplication.getAppContext() != null)
                getNotificationManager().cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
