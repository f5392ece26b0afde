package com.lanneno.gruperas.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanneno.gruperas.services.PlayerService;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // We need to do a cleanup, the system is shutting down
        PlayerService.externalRelease();
    }

}
