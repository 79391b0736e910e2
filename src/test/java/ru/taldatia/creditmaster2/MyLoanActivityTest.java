/*
 * Drives the payments diary screen, which has a due tab, a paid tab, analytics cards with totals,
 * and an add/edit dialog. open builds the activity and waits until both the content layout and the
 * add button are visible. add fills the dialog, types the date one digit at a time, and waits
 * until the dialog closes and the content is back. tapRow sends a down and an up touch to a row's
 * centre and returns the menu this raises. The tests cover validation, same-day grouping, editing,
 * marking a payment paid, reopening, and the screen's state once the server stops.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The payments diary (openMyLoanList) against the stand-in server, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MyLoanActivityTest.RealTabHost.class, MyLoanActivityTest.RealTabSpec.class})
public class MyLoanActivityTest {
    /** Robolectric's own TabHost shadow draws no tabs; these let Android's TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    // Like RealTabHost it adds nothing, so TabSpec calls reach the framework class.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Rule
    public final Screen.Server api = new Screen.Server();

    @Before
    public void setUp() throws Exception {
        Screen.startFirebase();
        // The Android id is fixed before the server starts and any screen opens, so every test
        // runs under the same device id.
        Screen.setAndroidId("a1b2c3");
        api.start();
    }

    static MyLoanActivity open(Intent intent) {
        MyLoanActivity a = Robolectric.buildActivity(MyLoanActivity.class, intent).setup().get();
        // The content layout and the add button must both be visible, which marks the first load
        // as finished.
        Screen.waitFor(() -> a.relativeLayout.getVisibility() == View.VISIBLE && a.add.getVisibility() == View.VISIBLE);
        return a;
    }

    static String shown(View v) {
        return Screen.texts(v);
    }

    static EditText field(Dialog d, int id) {
        return d.findViewById(id);
    }

    /** Taps Save in the add dialog filled as given; the date is typed digit by digit. */
    static void add(MyLoanActivity a, String name, String cost, String digits) {
        a.add.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        field(d, R.id.nameLoan).setText(name);
        field(d, R.id.costDeal).setText(cost);
        EditText date = field(d, R.id.datePayment);
        date.setText("");
        // Digits are appended one at a time, as a keyboard would enter them; 05032030 is read as 5
        // March 2030, as the list later shows.
        for (char c : digits.toCharArray()) date.append(String.valueOf(c));
        d.findViewById(R.id.button6).performClick();
        // Returns only once the dialog has closed and the content layout is visible again, whether
        // the save succeeded or not.
        Screen.waitFor(() -> !d.isShowing() && a.relativeLayout.getVisibility() == View.VISIBLE);
    }

    /** Taps row i of a payments list; returns the action menu it opens. */
    static android.app.AlertDialog tapRow(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        // Row left and top are relative to the list, so the centre is in the list's coordinates,
        // which is where the events are dispatched.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well inside the long-press timeout, so the
        // gesture counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void opensWithEmptyTabsAndAnalytics() {
        MyLoanActivity a = open(null);
        String cards = shown(a.analyticsView);
        // Both totals start at 0 руб. while nothing has been added.
        assertTrue(cards, cards.startsWith("К оплате\n0 руб.\nОплачено\n0 руб.\n"));
        assertEquals("Ожидают оплату", ((TextView) a.tabHost.getTabWidget().getChildTabViewAt(0).findViewById(android.R.id.title)).getText());
        assertEquals("Нет платежей, ожидающих оплаты.\n", shown(a.findViewById(R.id.tab1)));
        // Only the selected tab's content is visible; clicking the second tab swaps which one
        // shows.
        assertEquals(View.GONE, a.findViewById(R.id.tab2).getVisibility());
        a.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tab1).getVisibility());
        assertEquals("Оплаченных платежей пока нет.\n", shown(a.findViewById(R.id.tab2)));
    }

    @Test
    public void addsPaymentsAfterTheAdWithTypedOrPickedDate() {
        MyLoanActivity a = open(null);
        a.add.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The date field opens prefilled with today's date in dd/MM/yyyy form.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()), field(d, R.id.datePayment).getText().toString());
        // Empty name and cost: both are marked and nothing is sent.
        d.findViewById(R.id.button6).performClick();
        // The main looper is idled so the error state set on Save is in place before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Заполните поле!", field(d, R.id.nameLoan).getError());
        assertEquals("Заполните поле!", field(d, R.id.costDeal).getError());
        assertTrue(d.isShowing());
        // button5 dismisses this dialog before add opens a fresh one.
        d.findViewById(R.id.button5).performClick();

        add(a, "Заем А", "1500", "05032030");
        assertEquals("5 марта 2030 г.\nЗаем А\n1500 руб.\n", shown(a.listPayment));
        assertTrue(shown(a.analyticsView), shown(a.analyticsView).startsWith("К оплате\n1500 руб.\n"));

        // A second payment on the same day, its date picked: the day header is not repeated.
        a.add.performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        field(d2, R.id.nameLoan).setText("Заем Б");
        field(d2, R.id.costDeal).setText("700");
        field(d2, R.id.datePayment).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 2 means March, which matches 05/03/2030.
        picker.updateDate(2030, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("05/03/2030", field(d2, R.id.datePayment).getText().toString());
        d2.findViewById(R.id.button6).performClick();
        // Right after Save the dialog is still showing, because the ad comes first; the payment is
        // therefore awaited in the list.
        assertTrue("the ad comes first", d2.isShowing());
        Screen.waitFor(() -> shown(a.listPayment).contains("Заем Б"));
        // Both payments are on the same day, so the date header appears once, above both.
        assertEquals("5 марта 2030 г.\nЗаем А\n1500 руб.\nЗаем Б\n700 руб.\n", shown(a.listPayment));

        // An incomplete date is refused by the server: nothing is added and the lists come back.
        add(a, "Заем В", "100", "0503");
        // add's wait still returns here, since the content layout comes back after the refusal.
        assertFalse(shown(a.listPayment).contains("Заем В"));
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }

    @Test
    public void editsAPaymentFromItsPrefilledDialog() {
        MyLoanActivity a = open(null);
        add(a, "Заем А", "1500", "05032030");
        android.app.AlertDialog menu = tapRow(a.listPayment, 0);
        assertEquals("Действие для займа Заем А", shadowOf(menu).getTitle());
        // Item 1 of the row's menu is edit; item 0, used in the next test, marks the payment paid.
        shadowOf(menu).clickOnItem(1);
        Dialog d = ShadowDialog.getLatestDialog();
        // The edit dialog shows its title, the current name and cost, the date in dd/MM/yyyy, and
        // the Cancel and Save labels.
        assertEquals("Изменить платеж\nЗаем А\n1500\n05/03/2030\nОтмена\nСохранить\n", shown(d.getWindow().getDecorView()));
        field(d, R.id.costDeal).setText("2000");
        EditText date = field(d, R.id.datePayment);
        date.setText("");
        // Unlike add, the digits are appended all at once; 07042030 becomes 7 April 2030.
        date.append("07042030");
        d.findViewById(R.id.button6).performClick();
        Screen.waitFor(() -> shown(a.listPayment).contains("2000"));
        assertEquals("7 апреля 2030 г.\nЗаем А\n2000 руб.\n", shown(a.listPayment));
    }

    @Test
    public void markingPaidMovesThePaymentToThePaidTab() {
        MyLoanActivity a = open(null);
        add(a, "Заем А", "1500", "05032030");
        add(a, "Заем Б", "700", "06032030");
        // Item 0 of the first row's menu marks that payment paid.
        shadowOf(tapRow(a.listPayment, 0)).clickOnItem(0);
        Screen.waitFor(() -> !shown(a.listPayment).contains("Заем А"));
        assertEquals("6 марта 2030 г.\nЗаем Б\n700 руб.\n", shown(a.listPayment));
        // The totals follow it: 700 left to pay and 1500 paid.
        assertTrue(shown(a.analyticsView), shown(a.analyticsView).startsWith("К оплате\n700 руб.\nОплачено\n1500 руб.\n"));

        // Reopened, the screen shows the server's state; the paid tab holds the payment.
        MyLoanActivity again = open(null);
        // The paid tab is selected before the test waits for the history list to fill.
        again.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        Screen.waitFor(() -> shown(again.history).length() > 0);
        assertEquals("5 марта 2030 г.\nЗаем А\n1500 руб.\n", shown(again.findViewById(R.id.tab2)));
    }

    @Test
    public void aFailedAddOrEditShowsTheErrorAndTheListsAgain() {
        MyLoanActivity a = open(null);
        add(a, "Заем А", "1500", "05032030");
        // Stopping the server after one successful add makes the later add and edit fail.
        api.stop();
        add(a, "Заем Б", "700", "06032030");
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertTrue(shown(a.getWindow().getDecorView()).contains("Ошибка соединения с сервером"));
        shadowOf(tapRow(a.listPayment, 0)).clickOnItem(1);
        // Saving the edit dialog unchanged also fails, and the list must keep the earlier payment
        // as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.button6).performClick();
        Screen.waitFor(() -> a.relativeLayout.getVisibility() == View.VISIBLE && a.progressBar.getVisibility() == View.GONE);
        assertEquals("5 марта 2030 г.\nЗаем А\n1500 руб.\n", shown(a.listPayment));
    }

    @Test
    public void withoutServerTheErrorShowsAndTheContentStaysHidden() {
        api.stop();
        // The activity is built directly rather than through open, whose wait would never be met.
        MyLoanActivity a = Robolectric.buildActivity(MyLoanActivity.class).setup().get();
        Screen.waitFor(() -> shown(a.getWindow().getDecorView()).contains("Ошибка соединения с сервером"));
        assertEquals(View.GONE, a.relativeLayout.getVisibility());
        assertEquals(View.GONE, a.progressBar.getVisibility());
    }
}
