// Stand-in for the Baidu map SDK (not served by any registry): keeps the application context
// that the other stand-ins use to load marker icons and to reach Android's location services.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    /**
     * Only keeps the context; the Baidu SDK's initialize also loads native libraries and checks
     * the app key.
     */
    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }
}
