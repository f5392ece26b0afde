/*
 * Turns presses on the playback notification's buttons into PlayerService calls. onReceive first
 * maps the incoming action string to a small integer code, then a second switch acts on that code.
 * Close and pause stop playback and mark it as paused by the user, play calls playSong, and
 * next/previous disable the notification buttons before changing track. After each action a
 * refresh broadcast is sent only while the app's activity is visible, with one action for
 * play/pause state and another for track changes.
 */
package com.lanneno.gruperas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanneno.gruperas.MainApplication;
import com.lanneno.gruperas.extras.NotificationHandler;
import com.lanneno.gruperas.services.PlayerService;

public class NotificationButtonsReceiver extends BroadcastReceiver {

    /**
     * Sent from onReceive: REFRESH_REPRO after next or previous, REFRESH_PLAY_PAUSE after close,
     * play or pause.
     */
    public static final String BROADCAST_ACTION_REFRESH_REPRO = "com.lanneno.gruperas.action.UPDATE_REPRO";
    public static final String BROADCAST_ACTION_REFRESH_PLAY_PAUSE = "com.lanneno.gruperas.action.UPDATE_PLAY_PAUSE";

    /**
     * Action strings matched in onReceive. A button intent must carry exactly one of these values,
     * or the press reaches the default branch and is ignored.
     */
    private static final String ACTION_NOTIFICATION_CLOSE = "com.lanneno.gruperas.notification.CLOSE";
    private static final String ACTION_NOTIFICATION_PLAY = "com.lanneno.gruperas.notification.PLAY";
    private static final String ACTION_NOTIFICATION_PAUSE = "com.lanneno.gruperas.notification.PAUSE";
    private static final String ACTION_NOTIFICATION_NEXT = "com.lanneno.gruperas.notification.NEXT";
    private static final String ACTION_NOTIFICATION_PREVIOUS = "com.lanneno.gruperas.notification.PREVIOUS";

    /**
     * Internal codes for the five button actions; -1 stands for any unrecognised action.
     */
    private static final int CLOSE = 0;
    private static final int PLAY = 1;
    private static final int PAUSE = 2;
    private static final int NEXT = 3;
    private static final int PREVIOUS = 4;

    @Override
    public void onReceive(Context context, Intent intent) {
        int actionNumber;

        switch (intent.getAction()) {
            case ACTION_NOTIFICATION_CLOSE:
                actionNumber = CLOSE;
                break;
            case ACTION_NOTIFICATION_PLAY:
                actionNumber = PLAY;
                break;
            case ACTION_NOTIFICATION_PAUSE:
                actionNumber = PAUSE;
                break;
            case ACTION_NOTIFICATION_NEXT:
                actionNumber = NEXT;
                break;
            case ACTION_NOTIFICATION_PREVIOUS:
                actionNumber = PREVIOUS;
                break;
            default:
                // -1 matches no case in the switch below, so an unknown action does nothing and
                // sends no broadcast.
                actionNumber = -1;
        }

        switch (actionNumber) {
            case CLOSE:
                PlayerService.pause();
                PlayerService.pausedByUser = true;
                // The notification is removed only after playback has been paused, so closing it
                // never leaves audio running without its controls.
                NotificationHandler.delete();

                // Tell the visible UI to refresh
                if (MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                }
                break;
            case PLAY:
                PlayerService.playSong();

                // Tell the visible UI to refresh
                if (MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                }
                break;
            case PAUSE:
                PlayerService.pause();
                PlayerService.pausedByUser = true;

                // Tell the visible UI to refresh
                if (MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_PLAY_PAUSE));
                }
                break;
            case NEXT:
                // Disables the notification buttons before asking for the next track, so further
                // presses are not acted on while the change is under way.
                NotificationHandler.disableButtons();
                PlayerService.next();

                // Tell the visible UI to refresh
                if (MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_REPRO));
                }
                break;
            case PREVIOUS:
                NotificationHandler.disableButtons();
                PlayerService.previous();

                // Tell the visible UI to refresh
                if (MainApplication.isActivityVisible()) {
                    context.sendBroadcast(new Intent(BROADCAST_ACTION_REFRESH_REPRO));
                }
                break;
            default:
                break;
        }

    }

}
