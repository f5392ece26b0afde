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
                // Returning to idle resumes playback only after a call's pause; the flag is
                // cleared first so a later idle does not resume again.
                if (isPause) {
                    isPause = false;
                    PlayerService.playSong();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // An outgoing call goes off-hook without ringing, so it pauses as ringing does;
                // an answered call was already paused while ringing.
            case TelephonyManager.CALL_STATE_RINGING:
                // Pauses only if music is playing, so a call does not set the resume flag when
                // playback was already stopped.
                if (PlayerService.isPlaying) {
                    isPause = true;
                    PlayerService.pause();
                }
                break;
        }
    }

}
