/*
 * Checks the promo-code list reached by the openPromoCodsList action. Search from the toolbar
 * SearchView narrows the list, and tapping a code opens a dialog whose copy button puts the code
 * on the clipboard and opens the partner link in a browser. With no server, the list stays empty
 * under the error text. setUp starts Firebase for every test, and tests that need data start the
 * server before open builds the activity.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.taldatia.creditmaster2.Module.SharedVoid;

@RunWith(RobolectricTestRunner.class)
public class PromoCodActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    @Before
    public void setUp() {
        Screen.startFirebase();
    }

    private static PromoCodActivity open() {
        Intent intent = SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), "openPromoCodsList");
        return Robolectric.buildActivity(PromoCodActivity.class, intent).setup().get();
    }

    /**
     * The SearchView is the action view of the searchBar menu item on toolbar7, so it is reached
     * only after setup has built the activity.
     */
    private static SearchView search(PromoCodActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar7);
        return (SearchView) toolbar.getMenu().findItem(R.id.searchBar).getActionView();
    }

    @Test
    public void searchTapShowsTheCodeAndCopyOpensTheLink() throws Exception {
        api.start();
        PromoCodActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.notification);
        Screen.waitFor(() -> Screen.texts(list).contains("ЗаймСити"));
        assertTrue(Screen.texts(list).contains("Банк Полярный"));

        // The query is lower case while the bank name is capitalised, so matching ignores case.
        // Passing false changes the text without submitting it, so filtering follows the typed
        // text.
        search(activity).setQuery("поляр", false);
        Screen.waitFor(() -> list.getChildCount() == 1);
        assertFalse(Screen.texts(list).contains("ЗаймСити"));

        list.getChildAt(0).findViewById(R.id.button21).performClick();
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Бесплатный выпуск карты для Банк Полярный\nВыпуск и доставка карты «Полярный 120» бесплатно.\nPOLAR\nСкопировать и перейти\n",
                Screen.texts(dialog.getWindow().getDecorView()));

        dialog.findViewById(R.id.button17).performClick();
        // A single click does three things: it shows the toast, fills the clipboard and starts an
        // ACTION_VIEW intent with the partner link, so all three are checked after it.
        assertEquals("Промо-код скопирован", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("POLAR", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://polar-bank.example/promo", browser.getDataString());

        // The ad was shown once; a second tap reveals the code without it.
        list.getChildAt(0).findViewById(R.id.button21).performClick();
        // A second tap opens a new dialog object; the test asks only that it differs from the
        // first and still shows the code.
        Screen.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("POLAR"));
    }

    @Test
    public void searchWidensAgainAsTheQueryIsShortenedOrCleared() throws Exception {
        api.start();
        PromoCodActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.notification);
        Screen.waitFor(() -> list.getChildCount() == 2);
        SearchView search = search(activity);
        search.setQuery("ЗАЙМС", false);
        Screen.waitFor(() -> list.getChildCount() == 1);
        // A single letter found in both names brings the second row back, so each query filters
        // the full list again rather than the previous result.
        search.setQuery("Й", false);
        Screen.waitFor(() -> list.getChildCount() == 2);
        search.setQuery("нет такой", false);
        Screen.waitFor(() -> list.getChildCount() == 0);
        // An empty query shows every code again.
        search.setQuery("", false);
        Screen.waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void withoutServerShowsTheErrorAndAnEmptyList() {
        PromoCodActivity activity = open();
        Screen.waitFor(() -> Screen.texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.ERROR_JSON)));
        // The test checks the adapter's item count, not the child count, because that proves the
        // list holds no data rather than merely not being laid out yet.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.notification)).getAdapter().getItemCount());
    }
}
