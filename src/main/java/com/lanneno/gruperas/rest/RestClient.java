package com.lanneno.gruperas.rest;

import android.os.Handler;
import android.os.Looper;

import com.lanneno.gruperas.extras.Config;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    private static API sApiService;
    private static String sBaseUrl;

    /**
     * One Retrofit client on Config.BASE_URL, or on the base set in the system property
     * "gruperas.api" (the stand-in server on 127.0.0.1). Callbacks are delivered on the main
     * thread, as on a device. The client is rebuilt only when that base changes.
     */
    public static synchronized API getApiService() {
        // The property is read on every call, so setting it at run time takes effect on the next
        // call.
        String baseUrl = System.getProperty("gruperas.api", Config.BASE_URL);
        // Retrofit rejects a baseUrl that does not end in "/".
        if (sApiService == null || !baseUrl.equals(sBaseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
            sApiService = retrofit.create(API.class);
            // Stored after the client is built, so a failed build leaves the previous pair
            // unchanged.
            sBaseUrl = baseUrl;
        }
        return sApiService;
    }
}
