/*
 * Checks that a data-only push message handed to the messaging service posts exactly one
 * notification. Its title and text come from the title and message fields, and its tap intent
 * follows the action field: openNews#2 must open the news screen with "2", the part after the
 * hash, as the id extra.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.taldatia.creditmaster2.Service.FirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    @Test
    public void dataMessagePostsNotificationOpeningItsAction() {
        Screen.startFirebase();
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("creditmaster2@fcm.googleapis.com").addData("action", "openNews#2")
                .addData("title", "Новая статья").addData("message", "Льготный период по карте").build());

        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // Exactly one notification is expected, so the single message must not post duplicates.
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Новая статья", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Льготный период по карте", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent recovers the Intent the notification's PendingIntent was created with, so
        // its target screen and extras can be read.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NewsActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("2", opens.getStringExtra("id"));
    }
}
