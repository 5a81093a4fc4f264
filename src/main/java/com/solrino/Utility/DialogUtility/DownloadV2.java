/*
 * Reuses the UpdateManager download-and-install flow, changing only the APK address and the cache
 * file name.
 */
package com.solrino.Utility.DialogUtility;

import android.content.Context;

/**
 * Downloads the V2 video client, which online consulting needs, and hands it to the installer.
 */
public class DownloadV2 extends UpdateManager {

    public DownloadV2(Context context) {
        super(context, "http://www.service.example/app/v2.apk", "v2.apk");
    }
}
