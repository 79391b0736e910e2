/*
 * Opens the news screen through openNews#id actions and checks the whole text it shows: title,
 * author, date line, then each paragraph heading and its body. The first paragraph view is set in
 * a larger font than the one after it. A reply whose date is in another format shows only the
 * title and the author, and an unknown id ends in the connection error with the spinner hidden.
 * open starts Firebase and the server, builds the activity, and waits for an expected piece of
 * text before returning the decor view.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.taldatia.creditmaster2.Module.SharedVoid;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    private View open(String action, String awaited) throws Exception {
        Screen.startFirebase();
        api.start();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class,
                SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), action)).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The awaited text is the caller's sign that loading ended, whether in the article or in
        // the error.
        Screen.waitFor(() -> Screen.texts(screen).contains(awaited));
        return screen;
    }

    @Test
    public void showsTheArticle() throws Exception {
        View screen = open("openNews#1", "Статья от");
        assertEquals("Как не переплатить по займу\nРедакция\nСтатья от 15 марта 2024 г.\nСчитайте полную стоимость\n"
                + "Смотрите не на ставку в день, а на сумму к возврату с учётом всех комиссий.\n"
                + "Возвращайте займ вовремя: просрочка обходится дороже продления.\n", Screen.texts(screen));
        LinearLayout paragraphs = screen.findViewById(R.id.newsList);
        // Child 0 is a heading and child 1 its body, so the heading must have the larger text
        // size.
        assertTrue(((TextView) paragraphs.getChildAt(0)).getTextSize() > ((TextView) paragraphs.getChildAt(1)).getTextSize());
    }

    @Test
    public void anArticleWithAnUnreadableDateShowsWithoutIt() throws Exception {
        Screen.startFirebase();
        // The message field is an empty JSON array, so no paragraphs follow, and the dd.MM.yyyy
        // date is not shown.
        api.answer("{\"title\":\"Как выбрать карту\",\"creatorName\":\"Редакция\",\"message\":\"[]\",\"dateCreate\":\"15.03.2024\"}");
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class,
                SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), "openNews#2")).setup().get();
        // The content view is used rather than the decor view, so only the screen's own views are
        // compared.
        View content = activity.findViewById(android.R.id.content);
        Screen.waitFor(() -> Screen.texts(content).equals("Как выбрать карту\nРедакция\n"));
    }

    @Test
    public void unknownArticleShowsErrorAndNoSpinner() throws Exception {
        // For the id 404, only the error text is left in the content.
        View screen = open("openNews#404", "Ошибка соединения с сервером");
        assertEquals("Ошибка соединения с сервером\n", Screen.texts(screen.findViewById(android.R.id.content)));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar7).getVisibility());
    }
}
