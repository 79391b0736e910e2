/*
 * Checks, under Robolectric with the local API server rule, that the notification list opened
 * through the openNotificationList action puts one date header above each day's entries. It also
 * checks that tapping an entry starts NewsActivity with that entry's id. The server is started
 * before the activity is built, so the list's first load can reach it. The test waits for the last
 * expected entry before it reads the whole list text.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.taldatia.creditmaster2.Module.SharedVoid;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    @Test
    public void listsNotificationsWithOneDatePerDayAndOpensTheirAction() throws Exception {
        Screen.startFirebase();
        api.start();
        Intent open = SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), "openNotificationList");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        View list = activity.findViewById(R.id.notification);
        Screen.waitFor(() -> Screen.texts(list).contains("Промокод ЗаймСити"));
        String shown = Screen.texts(list);
        // The second entry of 5 April follows the first with no header between them, and a new
        // header appears only where the day changes to 3 April.
        assertTrue(shown, shown.startsWith("5 апреля 2024 г.\nНовая статья\nКак не переплатить по займу\n"
                + "Карта «Полярный 120»\n120 дней без процентов на покупки\n"
                + "3 апреля 2024 г.\nПромокод ЗаймСити\n"));

        Screen.tap(list, "Новая статья");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
    }
}
