// Stand-in for the JPush SDK (not served by any registry). There is no push server here: it keeps
// the alias and tags this device is registered under and answers through the callback on the main
// thread. A custom message reaches the app as the broadcast ACTION_MESSAGE_RECEIVED, sent to the
// app's package, with the message in EXTRA_MESSAGE and its extras (JSON) in EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** What this device is registered under; null alias or tags in a call leave them as they are. */
    public static String alias;
    public static Set<String> tags;

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Always answers code 0 and echoes the arguments, even null ones, while the JPush SDK reports
     * failures such as a timeout with nonzero codes.
     */
    public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags, final TagAliasCallback callback) {
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = newTags;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, newAlias, newTags);
            }
        });
    }
}
