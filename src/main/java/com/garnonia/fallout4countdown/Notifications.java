/*
 * Builds and posts one notification that opens a given URL in a viewing app when tapped. The
 * constructor keeps the context and reads the default shared preferences; showNotification clears
 * earlier notifications before posting.
 */
package com.garnonia.fallout4countdown;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class Notifications {

    private Context mContext;

    private String TAG = "Notifications";

    //shared preferences
    SharedPreferences sharedPrefs;

    public Notifications(Context context) {

        mContext = context;

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

    }

    public void showNotification(String url, String notificationText) {

        Log.d(TAG,"showNotification'd");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
        // Auto-cancel removes the notification once it is tapped.
        notificationBuilder.setAutoCancel(true);
        // false lets every post under the same ID alert again.
        notificationBuilder.setOnlyAlertOnce(false);
        notificationBuilder.setContentTitle("Fallout 4!");
        notificationBuilder.setContentText(notificationText);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras.
        PendingIntent pendingintent = PendingIntent.getActivity(mContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingintent);

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification from this app, and ID 1 is reused, so at most one
        // notification from this method is shown at a time.
        notificationManager.cancelAll();
        notificationManager.notify(1, notificationBuilder.build());

    }

}
