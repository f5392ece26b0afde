package com.lanneno.gruperas.services;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomPhoneStateListener extends PhoneStateListener {

    /**
     * Records that this listener paused playback, so it only resumes what it paused itself.
     */
    boolean isPause = false;
    Context context;

    public CustomPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Returning to idle resumes playback only after a ringing pause; the flag is
                // cleared first so a later idle does not resume again.
                if (isPause) {
                    isPause = false;
                    PlayerService.playSong();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Answering a call changes nothing; playback stays paused until the call ends and
                // the state is idle.
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // Pauses only if music is playing, so ringing does not set the resume flag when
                // playback was already stopped.
                if (PlayerService.isPlaying) {
                    isPause = true;
                    PlayerService.pause();
                }
                break;
        }
    }

}
