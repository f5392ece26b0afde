package com.lanneno.gruperas.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.MusicFocusable;
import com.lanneno.gruperas.extras.NotificationHandler;
import com.lanneno.gruperas.receiver.NotificationButtonsReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the queue in Config (getCurrentData / getCurrentPosition) with a MediaPlayer. The static
 * methods are called from receivers and the UI at any time; they do nothing while the service is
 * not running.
 */
public class PlayerService extends Service implements MusicFocusable {

    private static final String TAG = "PlayerService";
    private static final int UPDATE_INTERVAL_MS = 1000;
    private static final float DUCK_VOLUME = 0.2f;

    /**
     * Set in onCreate and cleared in onDestroy; the static methods reach the running instance
     * through it.
     */
    public static PlayerService mPlayerService;
    /**
     * Set only by startPlayer, and cleared by pause, stop and errors.
     */
    public static boolean isPlaying = false;
    /**
     * Set by the UI and the notification when the user pauses, so regained audio focus does not
     * resume playback.
     */
    public static boolean pausedByUser = false;

    private MediaPlayer mMediaPlayer;
    /**
     * True only from onPrepared of the current player until the next stopPlayer; seekTo,
     * getCurrentPosition and getDuration wait for it.
     */
    private boolean mPrepared = false;
    /** Whether playback starts once the current song is prepared; cleared by a pause meanwhile. */
    private boolean mPlayWhenReady = true;
    /** Last buffered percent reported by the player, -1 until the first report. */
    private int mBufferPercent = -1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    private AudioManager mAudioManager;
    private TelephonyManager mTelephonyManager;
    private CustomPhoneStateListener mPhoneStateListener;

    /**
     * Sends the played, buffered and total time now and again every second while playing.
     */
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            sendUpdate();
            // Reposts itself. startPlayer and pausePlayer remove it first, so only one chain is
            // ever running.
            mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    private final AudioManager.OnAudioFocusChangeListener mFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    onGainedAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                // Both losses pause the song; regaining focus resumes it unless the user paused.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    onLostAudioFocus(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    onLostAudioFocus(true);
                    break;
            }
        }
    };

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Ignore callbacks from any player other than the current one.
            if (mp != mMediaPlayer) return;
            mPrepared = true;
            if (mPlayWhenReady) {
                startPlayer();
                sendAction(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
            } else {
                // A pause during preparation leaves the song prepared but stopped; the UI still
                // receives the total time.
                sendUpdate();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != mMediaPlayer) return;
            // After the last song the queue wraps to the first one, or to a random song while
            // shuffle is on.
            move(1);
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Only stored here; sendUpdate passes it on with the next tick.
            mBufferPercent = percent;
        }
    };

    /**
     * A playback error stops the song (returning true keeps MediaPlayer from also calling
     * onCompletion); playSong() prepares it again.
     */
    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG, "MediaPlayer error " + what + "/" + extra);
            if (mp == mMediaPlayer) {
                stopPlayer();
                NotificationHandler.setPause();
                sendAction(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
            }
            return true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayerService = this;
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new CustomPhoneStateListener(this);
        // Removed again in onDestroy with LISTEN_NONE.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Each start (ActivityMain calls startService for every song tapped) plays the song at
     * Config.getCurrentPosition() from its beginning.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Config.playerServiceStarted = true;
        startSong();
        // If the system kills the service it is not restarted, so the queue has to be started
        // again from the UI.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        release();
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        Config.playerServiceStarted = false;
        mPlayerService = null;
        super.onDestroy();
    }

    /** Resumes the current song, or starts preparing it when nothing is prepared. */
    public static void playSong() {
        if (mPlayerService == null) return;
        // Cleared so that regained audio focus may resume playback again.
        pausedByUser = false;
        mPlayerService.resume();
    }

    public static void pause() {
        if (mPlayerService == null) return;
        mPlayerService.pausePlayer();
    }

    public static void next() {
        if (mPlayerService == null) return;
        mPlayerService.move(1);
    }

    public static void previous() {
        if (mPlayerService == null) return;
        mPlayerService.move(-1);
    }

    public static void seekTo(int milliseconds) {
        // seekTo before preparation would put MediaPlayer into its error state.
        if (mPlayerService == null || mPlayerService.mMediaPlayer == null || !mPlayerService.mPrepared)
            return;
        // No update here: the seek is asynchronous, so one sent now would still carry the old
        // position and move the seek bar back; the next second's update has the new one.
        mPlayerService.mMediaPlayer.seekTo(milliseconds);
    }

    /** Stops playback for good and stops the service (shutdown). */
    public static void externalRelease() {
        if (mPlayerService == null) return;
        mPlayerService.release();
        mPlayerService.stopSelf();
    }

    /**
     * Drops any current player and prepares the song at Config.getCurrentPosition(); a source that
     * cannot be set counts as "could not play".
     */
    private void startSong() {
        // The previous player is released first, so two songs never play at once.
        stopPlayer();
        pausedByUser = false;
        mPlayWhenReady = true;
        ArrayList<Song> data = Config.getCurrentData();
        // With an empty queue there is nothing to play, and the UI only refreshes its play/pause
        // state.
        if (data == null || data.isEmpty()) {
            sendAction(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
            return;
        }
        // The position must be a valid index into data.
        Song song = data.get(Config.getCurrentPosition());
        mAudioManager.requestAudioFocus(mFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        NotificationHandler.create();

        // Reset so the new song's bar does not show the previous song's buffering.
        mBufferPercent = -1;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Keeps the CPU running while playing with the screen off; this needs the WAKE_LOCK
        // permission.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        try {
            mMediaPlayer.setDataSource(song.getMp3());
            // Returns at once; onPrepared starts playback once mPlayWhenReady allows it.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Could not play " + song.getMp3(), e);
            // Drops the half-set player, so mMediaPlayer is null and the next playSong goes back
            // through startSong.
            stopPlayer();
            NotificationHandler.setPause();
            sendAction(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
        }
    }

    private void resume() {
        mPlayWhenReady = true;
        // No player exists before the first start or after a failure or error, so the current song
        // is prepared afresh.
        if (mMediaPlayer == null) {
            startSong();
            return;
        }
        // While the song is still preparing, mPlayWhenReady alone lets onPrepared start it.
        if (mPrepared && !mMediaPlayer.isPlaying()) {
            mAudioManager.requestAudioFocus(mFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            startPlayer();
        }
        sendAction(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
    }

    private void startPlayer() {
        // Full volume undoes any ducking from a transient focus loss.
        mMediaPlayer.setVolume(1f, 1f);
        mMediaPlayer.start();
        isPlaying = true;
        NotificationHandler.setPlay();
        // Removing first keeps a second update chain from starting when this runs twice.
        mHandler.removeCallbacks(mUpdateRunnable);
        mUpdateRunnable.run();
    }

    private void pausePlayer() {
        // Cleared even during preparation, so onPrepared will not start the song.
        mPlayWhenReady = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        isPlaying = false;
        mHandler.removeCallbacks(mUpdateRunnable);
        sendUpdate();
        NotificationHandler.setPause();
        sendAction(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
    }

    /**
     * Moves step songs through the queue (wrapping around), or to a random other song while
     * shuffle is on, stores the new position and plays it.
     */
    private void move(int step) {
        ArrayList<Song> data = Config.getCurrentData();
        int size = data == null ? 0 : data.size();
        if (size == 0) return;
        int position = Config.getCurrentPosition();
        if (Config.playerShuffleActive && size > 1) {
            // Picks from size-1 slots and skips past the current one, so shuffle never repeats the
            // same song. With size 5 and position 2, random 2 gives 3 and random 1 gives 1. With a
            // single song it falls to the branch below and replays that song.
            int random = mRandom.nextInt(size - 1);
            position = random >= position ? random + 1 : random;
        } else {
            // The double modulo keeps negatives in range: position 0, step -1, size 5 gives (-1 +
            // 5) % 5 = 4.
            position = ((position + step) % size + size) % size;
        }
        // Stored before startSong, which plays the song at Config.getCurrentPosition().
        Config.mCurrentPosition = position;
        Config.getPreference().putInt(Config.PLAYER_CURRENT_POSITION, position);
        startSong();
        // Sent after the switch, so the UI shows the new song.
        sendAction(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_REPRO);
    }

    /** Stops the updates and releases the MediaPlayer, keeping the service running. */
    private void stopPlayer() {
        mHandler.removeCallbacks(mUpdateRunnable);
        if (mMediaPlayer != null) {
            // Nulled right after release, so nothing calls into a released player.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        isPlaying = false;
    }

    private void release() {
        stopPlayer();
        // Gives back the focus requested in startSong and resume.
        mAudioManager.abandonAudioFocus(mFocusChangeListener);
        NotificationHandler.delete();
        sendAction(Config.PLAYER_SERVICE_FINISH);
    }

    private void sendUpdate() {
        int played = 0;
        int total = 0;
        if (mMediaPlayer != null && mPrepared) {
            played = mMediaPlayer.getCurrentPosition();
            total = mMediaPlayer.getDuration();
        }
        // A prepared source that never reported buffering (a local file) counts as fully buffered.
        int buffering = mBufferPercent >= 0 ? mBufferPercent : (mPrepared ? 100 : 0);
        Intent intent = new Intent(Config.PLAYER_SERVICE_UPDATE);
        intent.putExtra(Config.CURRENT_DURATION, played);
        intent.putExtra(Config.CURRENT_BUFFERING, buffering);
        intent.putExtra(Config.CURRENT_TOTAL_DURATION, total);
        // setPackage keeps the broadcast inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void sendAction(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(intent);
    }

    @Override
    public void onGainedAudioFocus() {
        if (mMediaPlayer == null) return;
        mMediaPlayer.setVolume(1f, 1f);
        // Only a song that is ready but stopped, and was not paused by the user, is restarted.
        if (!pausedByUser && mPrepared && !isPlaying) {
            startPlayer();
            sendAction(NotificationButtonsReceiver.BROADCAST_ACTION_REFRESH_PLAY_PAUSE);
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // Nothing needs pausing or ducking unless a song is playing.
        if (mMediaPlayer == null || !isPlaying) return;
        if (canDuck) {
            mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else {
            // pausePlayer leaves pausedByUser unset, so regained focus resumes playback.
            pausePlayer();
        }
    }
}
