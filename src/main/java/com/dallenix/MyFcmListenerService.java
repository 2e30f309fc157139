/*
 * Turns incoming Firebase data messages into a tap-to-open notification. onMessageReceived logs
 * the data map and passes any non-empty map to showNotification. showNotification requires a
 * "message" key and builds an intent to SplashActivity that carries either a message id and type
 * or a user id. It then posts the notification on "channel1".
 */
package com.dallenix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

public class MyFcmListenerService extends FirebaseMessagingService
{
    private static final String TAG = MyFcmListenerService.class.getSimpleName();
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Map data = remoteMessage.getData();
        AppLogger.debugWithTag(TAG + "onMessageReceived.data", data.toString());

        // Only the data payload is read, so a message with an empty data map shows nothing.
        if (!data.isEmpty())
        {
            showNotification(data);
        }
    }

    @Override
    public void onNewToken(String s)
    {
        super.onNewToken(s);
    }
    private void showNotification(Map data)
    {
        if (!data.containsKey("message")) return;

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        long message_id = 0;
        int user_id = 0;
        // Both ids default to 0 when absent or empty. Text that is not a number makes parseLong or
        // parseInt throw.
        if (data.containsKey("message_id") && !TextUtils.isEmpty((CharSequence) data.get("message_id"))) message_id = Long.parseLong(Objects.requireNonNull((String) data.get("message_id")));
        if (data.containsKey("user_id") && !TextUtils.isEmpty((CharSequence) data.get("user_id"))) user_id = Integer.parseInt(Objects.requireNonNull((String) data.get("user_id")));

        // Message extras take priority. With message_id "42" and type "3", the intent gets
        // messageId 42 and type 3, and user_id is ignored. With no message_id and user_id "7", it
        // gets userId 7.
        if (message_id > 0 && data.containsKey("type") && !TextUtils.isEmpty((CharSequence) data.get("type")))
        {
            intent.putExtra("messageId", message_id);
            intent.putExtra("type", Integer.valueOf(Objects.requireNonNull((String) data.get("type"))));
        }
        else if(user_id > 0)
        {
            intent.putExtra("userId", user_id);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_notification);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 1 with FLAG_UPDATE_CURRENT replaces the pending intent's extras, and notify
        // id 1 replaces the previous notification, so only the latest one stays shown.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel1");
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setLargeIcon(largeIcon);
        builder.setAutoCancel(true);
        builder.setContentText((CharSequence)data.get("message"));
        builder.setContentIntent(pendingIntent);
        builder.setColor(Color.WHITE);

        if(notificationManager != null) {
            notificationManager.notify(1, builder.build());
        }
    }
}
