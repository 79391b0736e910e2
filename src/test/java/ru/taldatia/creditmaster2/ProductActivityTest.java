/*
 * Checks that ProductActivity, opened with a product id and a colour in its intent, does the
 * following: it paints the toolbar from the background extra, shows the product's image, limit and
 * grace period, fills the expandable info list and the reviews, and leads from the get-money
 * button through a promo-code dialog to WebActivity with the product link. Firebase and the API
 * server are started before the activity is built. Each view the server fills is waited for before
 * it is read.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.*;
import android.widget.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    @Test
    public void showsTheProductAndGetsMoneyThroughItsLink() throws Exception {
        Screen.startFirebase();
        api.start();
        ProductActivity a = Robolectric.buildActivity(ProductActivity.class,
                new Intent().putExtra("id", "p5").putExtra("background", "#1E88E5")).setup().get();
        ImageView image = a.findViewById(R.id.label);
        // A BitmapDrawable that holds a bitmap is taken as the sign that the product image has
        // arrived; the checks below come after it.
        Screen.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(Color.parseColor("#1E88E5"), ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals("300000 руб.", ((TextView) a.findViewById(R.id.textView65)).getText().toString());
        assertEquals("120 дней", ((TextView) a.findViewById(R.id.textView63)).getText().toString());

        ExpandableListView info = a.findViewById(R.id.info);
        // The test expands both groups itself because an ExpandableListView creates no child rows
        // for a collapsed group, so their texts would be missing from the compared string.
        info.expandGroup(0);
        info.expandGroup(1);
        Screen.waitFor(() -> Screen.texts(info).contains("Условия\nЛимит\nдо 300 000 руб.\nЛьготный период\n120 дней\n"));
        assertTrue(Screen.texts(info), Screen.texts(info).contains("Требования\nВозраст\nот 21 года\nДоход\nот 15 000 руб. в месяц\n"));

        // two reviews of the same day: the date is shown once
        assertEquals("Денис В.\nЛьготный период действительно 120 дней.\n1 апреля 2024 г.\n"
                + "Анна Л.\nОдобрили лимит меньше, чем хотелось.\n", Screen.texts(a.findViewById(R.id.reviewView)));

        // The code in the dialog is filled after the dialog appears, so the test waits for it
        // before pressing the open button, which then starts WebActivity with the product's url.
        a.findViewById(R.id.button23).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Screen.waitFor(() -> ((TextView) dialog.findViewById(R.id.textView57)).getText().toString().equals("GRACE120"));
        dialog.findViewById(R.id.button22).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://polar-bank.example/card120", web.getStringExtra("url"));
    }
}
