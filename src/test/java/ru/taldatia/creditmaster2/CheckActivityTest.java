/*
 * Drives the company-check screen through its search field. The helper types a query and fires the
 * keyboard's search action. The test checks that a matching query fills the list and hides the
 * not-found card, and that a query with no match empties the list and shows that card. Firebase
 * and the server rule are started before the activity is built from the openCheckList action
 * intent.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.taldatia.creditmaster2.Module.SharedVoid;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    static void search(Activity a, String query) {
        EditText field = a.findViewById(R.id.editTextTextPersonName3);
        // Focus is requested first so the editor action comes from a focused field, as it would
        // from a keyboard.
        field.requestFocus();
        shadowOf(a).setCurrentFocus(field); // Robolectric keeps the activity's focus apart from the views'
        field.setText(query);
        // The search is triggered by the IME search action, not by setting the text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void listsTheCompaniesFoundOrTheNotFoundCard() throws Exception {
        Screen.startFirebase();
        api.start();
        Activity a = Robolectric.buildActivity(CheckActivity.class,
                SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), "openCheckList")).setup().get();
        ListView list = a.findViewById(R.id.listAnswer);
        View notFound = a.findViewById(R.id.noDataCompany);
        search(a, "займ");
        Screen.waitFor(() -> Screen.texts(list).contains("ЗаймСити"));
        String shown = Screen.texts(list);
        assertTrue(shown, shown.contains("ЗаймСити\nМФО\nОнлайн-займы на карту за 15 минут."));
        assertEquals(View.GONE, notFound.getVisibility());

        // The second search reuses the same activity and views, so the card's visibility and the
        // adapter count reflect the new query.
        search(a, "Несуществующая");
        Screen.waitFor(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }
}
