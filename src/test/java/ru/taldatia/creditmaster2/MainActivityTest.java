/*
 * Covers the home screen in several states. Without a server it shows a connection error and a
 * grid of nine empty placeholders. With the server it fills the sectioned list and greets the
 * guest, and each tapped tile or card starts its own screen. Other tests check that questionnaire
 * answers passed in the intent reach the server, that a reply lacking fields counts as a
 * connection error, and that getAddress returns the geocoder's first address line or failed. The
 * opened helper turns each started intent into one string, so a single comparison covers both
 * target and arguments.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import ru.taldatia.creditmaster2.Class.ItemModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    @Before
    public void setUp() {
        Screen.startFirebase();
    }

    /**
     * Takes and removes the next started intent, so each tap is checked against its own intent. If
     * nothing was started, next is null and the call throws.
     */
    private static String opened(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The string is the short class name, then the id and background extras when present. For
        // example, a product card yields .ProductActivity p1 #3949AB, and a tile without extras
        // yields only .CheckActivity.
        return next.getComponent().getShortClassName() + (next.hasExtra("id") ? " " + next.getStringExtra("id") : "")
                + (next.hasExtra("background") ? " " + next.getStringExtra("background") : "");
    }

    @Test
    public void startsWithoutServerShowingLoadingGridAndError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(() -> Screen.texts(activity.getWindow().getDecorView()).contains("Ошибка соединения с сервером"));
        // The placeholder grid is a single section of nine null items, and it stays in place after
        // the error.
        assertEquals(1, activity.sectionModelArrayList.size());
        for (ItemModel item : activity.sectionModelArrayList.get(0).getItemArrayList()) {
            assertNull(item);
        }
        assertEquals(9, activity.sectionModelArrayList.get(0).getItemArrayList().size());
    }

    @Test
    public void showsTheMainPageAndEachTapOpensItsScreen() throws Exception {
        api.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.sectioned_recycler_view);
        ImageView avatar = activity.findViewById(R.id.imageProfile);
        // Both the list text and the avatar image must be present before any check.
        Screen.waitFor(() -> Screen.texts(list).contains("Займы онлайн") && avatar.getDrawable() != null);
        assertEquals("Гость", ((TextView) activity.findViewById(R.id.textView31)).getText().toString());
        assertEquals(View.VISIBLE, avatar.getVisibility());
        assertEquals(View.VISIBLE, ((View) list.findViewById(R.id.section_item_icon)).getVisibility());
        // The banner is confirmed only through entries under the ADS log tag.
        assertFalse("showAds loads the banner", ShadowLog.getLogsForTag("ADS").isEmpty());
        // Each row pairs a tile's label with the string opened must return. The bank card carries
        // the id c3, and the two consultation tiles open the same screen.
        String[][] grid = {{"Подбор по анкете", ".ListActivity"}, {"Займы онлайн", ".ProductSelectActivity"},
                {"Кредитные карты", ".ProductSelectActivity"}, {"Вакансии", ".ProductSelectActivity"},
                {"Мои платежи", ".MyLoanActivity"}, {"Проверить компанию", ".CheckActivity"},
                {"Промокоды", ".PromoCodActivity"}, {"Уведомления", ".NotificationActivity"},
                {"Консультация", ".ConsultationActivity"}, {"Чат с экспертом", ".ConsultationActivity"},
                {"Банк Полярный", ".LoanActivity c3"}, {"Калькулятор займов", ".CalculatorActivity"}};
        for (String[] cell : grid) {
            Screen.tap(list, cell[0]);
            assertEquals(cell[1], opened(activity));
        }
        avatar.performClick();
        assertEquals(".ProfileActivity", opened(activity));

        // Scrolling to position 2 brings the offers and articles sections into view, and their
        // text is awaited before the checks.
        list.scrollToPosition(2);
        Screen.waitFor(() -> Screen.texts(list).contains("Статьи"));
        String shown = Screen.texts(list);
        assertTrue(shown, shown.contains("Горячие предложения\nВсе\nЗайм «Первый»\nПервый займ под 0% на срок до 10 дней"));
        assertTrue(shown, shown.contains("Статьи\nВсе\nКак не переплатить по займу"));
        Screen.tap(list, "Займ «Первый»");
        assertEquals(".ProductActivity p1 #3949AB", opened(activity));
        Screen.tap(list, "Как не переплатить по займу");
        assertEquals(".NewsActivity 1", opened(activity));
    }

    @Test
    public void sendsTheQuestionnaireAnswersHandedIn() throws Exception {
        ApiServer server = api.start();
        // The last entry has no answer field. The server must receive the whole string unchanged
        // under the anketa key.
        String answers = "[{\"key\":\"sum\",\"answer\":\"s1\"},{\"key\":\"last\"}]";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("answers", answers);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The toast is already shown after setup, before the request is checked on the server.
        assertEquals("В ближайшее время с вами свяжутся сотрудники банков.", ShadowToast.getTextOfLatestToast());
        Screen.waitFor(() -> !server.applications().isEmpty());
        assertEquals(answers, server.applications().get(0).get("anketa"));
    }

    @Test
    public void replyMissingFieldsShowsError() throws Exception {
        // A reply with only success and fio leads to the same connection error as having no
        // server.
        api.answer("{\"success\":\"1\",\"fio\":\"Гость\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.waitFor(() -> Screen.texts(activity.getWindow().getDecorView()).contains("Ошибка соединения с сервером"));
    }

    /** Plays a geocoder that knows one address for every location. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(java.util.Locale.getDefault());
            address.setAddressLine(0, "Москва, Тверская ул., 1");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void addressIsTheFirstLineTheGeocoderGives() {
        // The activity is built but not set up, so getAddress is called without onCreate having
        // run.
        assertEquals("Москва, Тверская ул., 1", Robolectric.buildActivity(MainActivity.class).get().getAddress(55.76, 37.61));
    }

    @Test
    public void addressFailsWhereTheGeocoderHasNone() {
        // Without the geocoder shadow there is no address for the location, and getAddress returns
        // failed.
        assertEquals("failed", Robolectric.buildActivity(MainActivity.class).get().getAddress(55.76, 37.61));
    }
}
