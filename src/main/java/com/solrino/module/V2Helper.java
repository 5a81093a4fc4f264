/*
 * Looks for the V2 client by asking the package manager for a launch intent under each known
 * package name in turn. CheckV2 only reports whether one was found; openV2 either launches it with
 * the room and password, or shows the download dialog.
 */
package com.solrino.module;

import android.content.Context;
import android.content.Intent;

import com.solrino.Utility.DialogHelper;

/**
 * The V2 video client that online consulting runs in.
 */
public class V2Helper {

    private static final String[] V2_PACKAGES = {"com.v2.phone", "com.v2.pad", "com.v2"};

    private static Intent launchIntent(Context context) {
        // The first installed name wins, in array order: phone, then pad, then the generic
        // package.
        for (String packageName : V2_PACKAGES) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                return intent;
            }
        }
        // Null means none of the packages has a launchable activity.
        return null;
    }

    public static boolean CheckV2(Context context) {
        return launchIntent(context) != null;
    }

    /**
     * Opens the room in the V2 client, or offers its download when it is not installed.
     */
    public static void openV2(Context context, String room, String password) {
        Intent intent = launchIntent(context);
        if (intent == null) {
            DialogHelper.ShowDownloadDialog(context);
            return;
        }
        intent.putExtra("room_id", room);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }
}
