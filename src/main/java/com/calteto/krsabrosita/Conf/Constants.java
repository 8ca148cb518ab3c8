package com.calteto.krsabrosita.Conf;

import android.content.Context;

import com.calteto.krsabrosita.R;

public class Constants {

    // The station's Shoutcast stream, on the SSL port when isSSL is "true".
    public static String SHOUTCAST_URL(Context context) {
        // Anything but "true", in any case, parses as false and gives plain http on radio_port.
        boolean ssl = Boolean.parseBoolean(context.getString(R.string.isSSL));
        String port = context.getString(ssl ? R.string.radio_port_ssl : R.string.radio_port);
        return (ssl ? "https://" : "http://") + context.getString(R.string.radio_server) + ":" + port
                + "/stream/" + context.getString(R.string.radio_sid) + "/";
    }

    // The metadata API that answers the now-playing song of the Shoutcast server it is given.
    public static String GetShoutcastInfo(Context context, String Server, String Port, String SID, String HTTPS) {
        return context.getString(R.string.api_domain) + "/api/shoutcast?server=" + Server + "&port=" + Port
                + "&sid=" + SID + "&https=" + HTTPS;
    }
}
