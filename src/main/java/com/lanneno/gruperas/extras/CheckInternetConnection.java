/*
 * Reports whether the device has an active network that is connected or still connecting, using
 * the connectivity system service of the supplied context.
 */
package com.lanneno.gruperas.extras;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {
    private Context mContext;

    public CheckInternetConnection(Context context) {
        this.mContext = context;
    }

    public boolean isConnectingToInternet()
    {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both lead to false.
        if (connectivity != null)
        {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null)
            {
                // A network that is still connecting counts as online, so true does not promise
                // traffic can pass yet.
                if (info.isConnectedOrConnecting())
                {
                    return true;
                }
            }
        }
        return false;
	}
}
