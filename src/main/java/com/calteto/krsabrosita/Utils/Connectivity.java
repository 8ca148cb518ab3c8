/*
 * Answers whether the device is online by asking the system's ConnectivityManager on every call,
 * through the Context given when it is built.
 */
package com.calteto.krsabrosita.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {
    private final Context context;

    public Connectivity(Context context) {
        this.context = context;
    }

    // True when the system reports a connected network.
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that exists but
        // is not connected.
        return info != null && info.isConnected();
    }
}
