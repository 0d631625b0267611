package com.fentanex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

/**
 * @desc Network state helpers.
 */
public abstract class NetUtil
{

    /**
     * True when the device has a connected network.
     */
    public static boolean isInternetAvailable(Context context)
    {
        // getActiveNetworkInfo returns null when no network is active; the null check covers that.
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The connected network: -1 none, 1 wifi, 3 mobile, 2 any other (non-wifi) network.
     */
    public static int getNetWorkType(Context context)
    {
        NetworkInfo info = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected())
        {
            return -1;
        }
        // Ethernet and every other type that is neither wifi nor mobile maps to 2.
        switch (info.getType())
        {
        case ConnectivityManager.TYPE_WIFI:
            return 1;
        case ConnectivityManager.TYPE_MOBILE:
            return 3;
        default:
            return 2;
        }
    }

    /**
     * True when the path is an http or https URL, i.e. the media is online rather than a file.
     */
    public static boolean checkUrl(String path)
    {
        return URLUtil.isNetworkUrl(path);
    }
}
