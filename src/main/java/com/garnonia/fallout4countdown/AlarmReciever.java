/*
 * Receives a broadcast and posts a notification through Notifications that opens a fixed playlist
 * URL when tapped. Each broadcast builds a new Notifications from the receiving context and
 * replaces the field with it.
 */
package com.garnonia.fallout4countdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReciever extends BroadcastReceiver {

    private String TAG = this.getClass().getName();

    private Notifications notifications;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "AlarmReciever.onReceive'd");

        String playlist = "https://www.youtube.com/watch?v=FNfqQ7iJDg0&" +
                "index=1&list=PLun_8oh0olBrDg01sxGWV9B_IKRztG_sO";

        notifications = new Notifications(context);

        notifications.showNotification(playlist,"Ready to fuck some shit up?");

    }
}
