/*
 * Runs CalculatorActivity against the local test server from the Screen rule and reads the offer
 * list as text. It checks the first load, a new load after the days bar is released, and the error
 * state when the amount is empty.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for three offers
public class CalculatorActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    @Test
    public void listsOffersOnOpeningAndWhenASeekBarIsLetGo() throws Exception {
        Screen.startFirebase();
        api.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class);
        // Checks that the manifest declares the activity, so the intent resolves before the
        // activity is built.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        CalculatorActivity a = Robolectric.buildActivity(CalculatorActivity.class, intent).setup().get();
        // Waiting for a company name lets the background reply arrive before the rows are read.
        Screen.waitFor(() -> Screen.texts(a.recyclerView).contains("ЗаймСити"));
        // In the expected row, 2400 on 10000 over 30 days is 0.8% a day, and Итого is 10000 + 2400
        // = 12400.
        String shown = Screen.texts(a.recyclerView);
        // best offer per company for 10000 ₽ and 30 days
        assertTrue(shown, shown.contains("Ромашка Финанс\n3.9\nБерем:\n10000 РУБ.\nОжидаемые %*:\n2400 РУБ.\nИтого:\n12400 РУБ."));
        // a 3.9 rating takes the middle badge
        TextView badge = a.recyclerView.getChildAt(0).findViewById(R.id.textView10);
        assertEquals("3.9", badge.getText().toString());
        assertEquals(a.getColor(R.color.rating_mid), ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());

        SeekBar days = a.findViewById(R.id.seekBar);
        days.setProgress(10);
        // setProgress does not call onStopTrackingTouch, so the test calls the registered listener
        // through the shadow to stand for letting go of the bar.
        shadowOf(days).getOnSeekBarChangeListener().onStopTrackingTouch(days);
        Screen.waitFor(() -> Screen.texts(a.recyclerView).contains("КредитЛайт"));
        shown = Screen.texts(a.recyclerView);
        // Here 1000 on 10000 is 10% in total, and Итого is 11000.
        assertTrue(shown, shown.contains("КредитЛайт\n3.1\nБерем:\n10000 РУБ.\nОжидаемые %*:\n1000 РУБ.\nИтого:\n11000 РУБ."));

        // An amount the user cleared before the reply came: the error shows and the list empties.
        a.costED.setText("");
        shadowOf(days).getOnSeekBarChangeListener().onStopTrackingTouch(days);
        Screen.waitFor(() -> Screen.texts(a.getWindow().getDecorView()).contains(a.getString(R.string.ERROR_JSON)));
        assertEquals(0, a.recyclerView.getChildCount());
    }
}
