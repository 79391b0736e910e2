/*
 * Receives push messages and shows each one as a system notification. The data fields action,
 * title and message are read, and the action is turned into a target Intent by
 * SharedVoid.getIntentFromAction. showNotification creates the "default" channel on Android O and
 * above, then builds and posts the notification with a PendingIntent that opens that Intent. Each
 * notification uses the tag N_GROUP and id 100, so a new one replaces the one already shown.
 */
package ru.taldatia.creditmaster2.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import ru.taldatia.creditmaster2.Module.SharedVoid;
import ru.taldatia.creditmaster2.R;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private String N_GROUP = "message";
    private String TAG="TOKEN";

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        // A new token is only logged.
        Log.e(TAG, "New token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String action = remoteMessage.getData().get("action");
        getSharedPreferences("SETTINGS_S",Context.MODE_PRIVATE);
        showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), SharedVoid.getIntentFromAction(FirebaseMessagingService.this,action));
    }

    void showNotification(String title, String messaggio, Intent intent) {
        // Vibration timing in milliseconds: no delay, vibrate 100, pause 200, vibrate 300.
        long[] pattern = {0, 100, 200, 300};
        Log.e(TAG,"Начало создания уведомления");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before posting on Android O and above. Its id must match the
        // "default" passed to the builder, or the notification is not shown there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String NOTIFICATION_CHANNEL_ID = "default";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // notification message
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "default")
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setVibrate(pattern)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messaggio))
                .setContentText(messaggio).setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            notificationBuilder.setSmallIcon(R.drawable.logo);
            notificationBuilder.setColor(getResources().getColor(R.color.white));
        }
        else
        {
            notificationBuilder.setSmallIcon(R.drawable.logo);
        }
        // If the target activity is already in the task, the activities above it are cleared
        // instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Log.e(TAG,"Этап 3: ОК");
        // Request code 0 is fixed. With FLAG_UPDATE_CURRENT, the extras of the pending intent are
        // replaced by the newest message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(FirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        // The tag and id are the same every time, so this call replaces any earlier notification
        // from this service.
        notificationManager.notify(N_GROUP, 100, notificationBuilder.build());
        Log.e(TAG,"Уведомление создано");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
