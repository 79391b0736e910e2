/*
 * Opens the company screen through action strings of the form openCompany#id#name and checks what
 * it shows from the server's reply: title, limits, description, two rating badges coloured by
 * value, promo code, reviews and products. Each test starts Firebase and the server in setUp. open
 * waits until the limits line is filled before handing back the activity. Taps on a product card
 * and on the main button are checked through the ACTION_VIEW intents they start. A test can
 * replace the reply with api.answer before opening, which covers a review without a readable date.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.taldatia.creditmaster2.Module.SharedVoid;

@RunWith(RobolectricTestRunner.class)
public class LoanActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    @Before
    public void setUp() throws Exception {
        Screen.startFirebase();
        api.start();
    }

    static Activity open(String action) {
        Intent intent = SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), action);
        Activity a = Robolectric.buildActivity(LoanActivity.class, intent).setup().get();
        // The age and sum line stays empty until the reply is shown, so it serves as the sign that
        // loading is done.
        Screen.waitFor(() -> text(a, R.id.textView21).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Checks both the badge text and its background colour. The background must be a
     * GradientDrawable, and its default colour is compared with the colour resource resolved
     * through the activity.
     */
    static void assertBadge(Activity a, int id, String shown, int color) {
        TextView badge = a.findViewById(id);
        assertEquals(shown, badge.getText().toString());
        assertEquals(a.getColor(color), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void showsTheCompanyAndOpensItsLinks() {
        // The action carries the company id c1 and the name that becomes the title.
        Activity a = open("openCompany#c1#ЗаймСити");
        assertEquals("ЗаймСити", a.getTitle().toString());
        assertEquals("Минимальный возраст: 18\nСумма до 30000 руб.", text(a, R.id.textView21));
        assertEquals("Онлайн-займы на карту за 15 минут. Первый займ без процентов.", text(a, R.id.message));
        // Both 4.6 and 4.5 map to rating_high, while the c2 test shows 3.2 as rating_mid and 1.5
        // as rating_low.
        assertBadge(a, R.id.textView15, "4.6", R.color.rating_high);
        assertBadge(a, R.id.textView22, "4.5", R.color.rating_high);
        assertEquals("Промокод CITY10", text(a, R.id.textView52));
        String reviews = Screen.texts(a.findViewById(R.id.reviewView));
        assertTrue(reviews, reviews.contains("Олег П.\nНормально, но продление дороговато.\n10 марта 2024 г.\nИрина С."));

        RecyclerView products = a.findViewById(R.id.productView);
        assertEquals("Займы\nЗайм «Первый»\nПервый займ под 0% на срок до 10 дней\n"
                + "Займ «Стандарт»\nДо 30 000 руб. на месяц с продлением\n", Screen.texts(products));
        // Child 1 is the second product, whose card opens that product's own link.
        products.getChildAt(1).findViewById(R.id.card).performClick();
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        assertEquals("https://zaimcity.example/standard", product.getDataString());

        a.findViewById(R.id.button4).performClick();
        // The main button's intent is not started at once, so the test waits until one is queued
        // before taking it.
        Screen.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent money = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, money.getAction());
        assertEquals("https://zaimcity.example/", money.getDataString());
    }

    @Test
    public void ratingsTakeTheirColoursAndSameDayReviewsOneDate() {
        Activity a = open("openCompany#c2#Ромашка Финанс");
        assertBadge(a, R.id.textView15, "3.2", R.color.rating_mid);
        assertBadge(a, R.id.textView22, "1.5", R.color.rating_low);
        // Without a promo code the promo line is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.textView52).getVisibility());
        // Both reviews fall on the same day, so the date is shown once, between the first and the
        // second review.
        assertEquals("Марина К.\nДолго проверяли документы.\n18 февраля 2024 г.\nСергей Т.\nОтказали без объяснения причин.\n",
                Screen.texts(a.findViewById(R.id.reviewView)));
    }

    @Test
    public void aReviewWithAnUnreadableDateShowsWithoutIt() throws Exception {
        // This reply has an empty dateCreate and the string null for both ratings. The review must
        // still show its author and text, with no date line.
        api.answer("{\"minOld\":\"18\",\"maxCost\":\"30000\",\"message\":\"\",\"rating\":\"null\",\"avg\":\"null\","
                + "\"promoCod\":\"\",\"productList\":[],\"review\":[{\"id\":\"r1\",\"creator\":\"0\",\"full_name\":\"Ирина С.\","
                + "\"image\":\"\",\"message\":\"Всё честно.\",\"dateCreate\":\"\",\"source\":\"app\",\"rang\":5}]}");
        Activity a = open("openCompany#c1#ЗаймСити");
        Screen.waitFor(() -> Screen.texts(a.findViewById(R.id.reviewView)).equals("Ирина С.\nВсё честно.\n"));
    }

    @Test
    public void aCompanyWithoutRatingsShowsNoData() {
        Activity a = open("openCompany#c4#КредитЛайт");
        // A company without ratings shows Н/Д on both badges, and the no-reviews card is visible.
        assertEquals("Н/Д Н/Д", text(a, R.id.textView15) + " " + text(a, R.id.textView22));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noReview).getVisibility());
    }
}
