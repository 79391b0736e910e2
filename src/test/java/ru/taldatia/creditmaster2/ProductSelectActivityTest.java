/*
 * Checks ProductSelectActivity in each mode its intent actions select. These are loan offers
 * driven by the seek bars and the bottom-sheet filters, the work list without amount and term, a
 * product-type list titled from the action, an incomplete server reply, and no server at all.
 * Every test goes through open, which starts Firebase, optionally the server, and builds the
 * activity from the intent SharedVoid maps the action to. list joins the texts of the offer
 * RecyclerView for the assertions.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.taldatia.creditmaster2.Module.SharedVoid;

@RunWith(RobolectricTestRunner.class)
public class ProductSelectActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    /**
     * With withServer false the rule's server is never started, so the activity's requests fail
     * and its error path runs. The component check makes sure the action really routes to this
     * screen before it is built.
     */
    ProductSelectActivity open(String action, boolean withServer) throws Exception {
        Screen.startFirebase();
        if (withServer) api.start();
        Intent intent = SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), action);
        assertEquals(ProductSelectActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProductSelectActivity.class, intent).setup().get();
    }

    static String list(ProductSelectActivity a) {
        return Screen.texts(a.findViewById(R.id.listLoan));
    }

    @Test
    public void loanOffersFollowTheSeekBarsAndTheTickedFilters() throws Exception {
        ProductSelectActivity a = open("openListLoan", true);
        Screen.waitFor(() -> list(a).contains("Займ «Стандарт»"));

        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(10); // writes the days field that is sent
        a.findViewById(R.id.filter_text).performClick();
        // One second of main-looper time lets the bottom sheet finish expanding before its state
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, a.behavior.getState());
        // The bad-credit-history box is the fourth child of the options layout; the label check
        // guards that index.
        CheckBox noHistory = (CheckBox) ((LinearLayout) a.findViewById(R.id.options)).getChildAt(3);
        assertEquals("С плохой кредитной историей", noHistory.getText().toString());
        noHistory.performClick();
        // button20 applies the ticked filters and asks the server again, and the refreshed list
        // must drop the offer the filter excludes.
        a.findViewById(R.id.button20).performClick();
        Screen.waitFor(() -> list(a).contains("Экспресс-займ"));
        assertFalse(list(a), list(a).contains("Займ «Стандарт»"));
        // 10000 ₽ for 10 days at 1 % a day
        assertTrue(list(a), list(a).contains("Экспресс-займ\n3.1\nБерем:\n10000 РУБ.\nОжидаемые %*:\n1000 РУБ.\nИтого:\n11000 РУБ."));

        RecyclerView cards = a.findViewById(R.id.listLoan);
        // The details button of the first card passes the product id and the card's colour as
        // extras, the same pair ProductActivityTest feeds to ProductActivity.
        cards.getChildAt(0).findViewById(R.id.button3).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("p1", details.getStringExtra("id"));
        assertEquals("#3949AB", details.getStringExtra("background"));
        // p4 has no promo code: its link opens at once
        cards.getChildAt(1).findViewById(R.id.button8).performClick();
        // The link opens after an asynchronous step, so the test peeks until an activity has been
        // started and only then takes it.
        Screen.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://creditlight.example/express", web.getStringExtra("url"));
    }

    @Test
    public void workHidesAmountAndTermAndShowsTheRole() throws Exception {
        ProductSelectActivity a = open("openWork", true);
        Screen.waitFor(() -> list(a).contains("Оператор колл-центра"));
        // In work mode the amount and term header and the main selection block are GONE, so they
        // take no layout space, and the options title names roles instead of filters.
        assertEquals(View.GONE, a.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mainSelect).getVisibility());
        assertEquals("Должности", a.optionsTitle.getText().toString());
        assertTrue(list(a), list(a).contains("Оператор колл-центра\n4.3\nДолжность: Оператор\n"));
        assertTrue(list(a), list(a).contains("Заполнить анкету"));
        assertFalse(list(a), list(a).contains("Подробнее"));
    }

    @Test
    public void productListActionOpensTheSelectionOfItsType() throws Exception {
        ProductSelectActivity a = open("openProductList#Кредитная карта#Кредитные карты", true);
        assertEquals("Кредитные карты", a.getTitle().toString());
        Screen.waitFor(() -> list(a).contains("Карта «Полярный 120»"));
    }

    @Test
    public void anIncompleteReplyShowsTheErrorAndTheOffersBeforeIt() throws Exception {
        ProductSelectActivity a = open("openListLoan", true);
        Screen.waitFor(() -> list(a).contains("Займ «Стандарт»"));
        // The second product carries only an id, so the reply breaks after a complete first
        // product; the screen must report the JSON error yet still show that first product.
        api.answer("{\"productList\":[{\"id\":\"p9\",\"name\":\"Новый займ\",\"image\":\"\",\"rating\":4,\"percent\":1,\"url\":\"\","
                + "\"cardInfoJson\":\"[]\",\"promoJson\":\"[]\",\"background\":\"#3949AB\"},{\"id\":\"p10\"}],\"filterArray\":[]}");
        // Applying the filters sends a new request, which receives the reply set just above.
        a.findViewById(R.id.button20).performClick();
        Screen.waitFor(() -> Screen.texts(a.getWindow().getDecorView()).contains(a.getString(R.string.ERROR_JSON)));
        // The new list replaces the old one: the new product starts it and the earlier offer is
        // gone.
        Screen.waitFor(() -> list(a).startsWith("Новый займ\n") && !list(a).contains("Займ «Стандарт»"));
    }

    @Test
    public void withoutAReplyTheFiltersStayClosed() throws Exception {
        // When filter data never arrives, the filter control is both disabled and invisible, so
        // the empty sheet cannot be opened.
        ProductSelectActivity a = open("openCreditCard", false);
        Screen.waitFor(() -> Screen.texts(a.getWindow().getDecorView()).contains("Ошибка соединения с сервером"));
        assertFalse(a.filter_text.isEnabled());
        assertEquals(View.INVISIBLE, a.filter_text.getVisibility());
    }
}
