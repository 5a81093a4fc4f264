/*
 * Two small checks used by the push code: whether a string has visible content, and whether an
 * active network is connected.
 */
package com.solrino.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PushHelper {

    public static boolean isEmpty(String s) {
        // Null, "" and "   " all count as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
