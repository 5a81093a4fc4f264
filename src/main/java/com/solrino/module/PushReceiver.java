/*
 * Filters broadcasts by action before touching any state, so other JPush events leave Config
 * untouched. Storing and forwarding are independent: the extras are always stored, but forwarding
 * depends on Main2Activity.isForeground at the moment the message arrives.
 */
package com.solrino.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrino.flyingsoul.Main2Activity;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush custom messages: keeps their extras in Config.PushExtras and, while the main
 * screen is in front, hands them on to it as MESSAGE_RECEIVED_ACTION.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        // Stored before the foreground check, so the latest extras survive even when nothing is
        // forwarded; a message without extras sets null.
        Config.PushExtras = extras;
        if (Main2Activity.isForeground) {
            Intent msgIntent = new Intent(Main2Activity.MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(Main2Activity.KEY_MESSAGE, message);
            // Blank or missing extras are left out of the forwarded intent instead of being sent
            // empty.
            if (!PushHelper.isEmpty(extras)) {
                msgIntent.putExtra(Main2Activity.KEY_EXTRAS, extras);
            }
            context.sendBroadcast(msgIntent);
        }
    }
}
