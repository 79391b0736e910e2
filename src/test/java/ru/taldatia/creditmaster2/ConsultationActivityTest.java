/*
 * Exercises the paid-consultation screen, which shows a dialog as soon as it opens. The tests play
 * a purchase by feeding Play Billing results straight into the activity's paymentManager. A result
 * other than OK, such as a user cancel, leaves the dialog's button, spinner and status text as
 * they were. An OK result with a completed purchase switches the dialog to a progress message,
 * then puts the order id into the status line and closes the dialog. Because the purchase helper
 * builds a Purchase from a JSON string, no billing connection is involved.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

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
public class ConsultationActivityTest {
    @Rule
    public final Screen.Server api = new Screen.Server();

    @Before
    public void setUp() {
        Screen.startFirebase();
    }

    private static ConsultationActivity open(String action) {
        return Robolectric.buildActivity(ConsultationActivity.class,
                SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), action)).setup().get();
    }

    /**
     * Only the response code is set; every other field keeps the builder's default.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A completed Play purchase, played by the test alone: billing here never sells one. */
    private static List<Purchase> purchase(String orderId) throws Exception {
        // The Purchase constructor parses this JSON, which is why the helper declares an
        // exception. The order id is spliced in so each test can look for its own id, and "test"
        // fills the signature argument.
        return Collections.singletonList(new Purchase("{\"orderId\":\"" + orderId
                + "\",\"productId\":\"first_consultation\",\"purchaseState\":1}", "test"));
    }

    @Test
    public void unpaidBillingBuysNothingAndCloseLeaves() throws Exception {
        ConsultationActivity activity = open("openConsultation");
        // The dialog appears during setup, so it is the latest dialog Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button18).performClick();
        // Tapping buy with billing not ready ends in the notReady toast, and no new screen is
        // started.
        Screen.waitFor(() -> "notReady".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A purchase flow that ends without OK (here cancelled) leaves the dialog as it was.
        activity.paymentManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), purchase("GPA.0"));
        Screen.waitFor(() -> true);
        // After the cancelled result, the buy button must still be visible, the spinner hidden and
        // the status text still the default title.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button18).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar8).getVisibility());
        assertEquals("Консультация специалиста по подбору кредита",
                ((TextView) activity.findViewById(R.id.consultation_status)).getText().toString());

        // The close button both dismisses the dialog and finishes the activity.
        dialog.findViewById(R.id.button19).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completedPurchaseIsPostedAndShowsTheOrder() throws Exception {
        // The server is started only in this test, because the completed purchase leads to a
        // request and a reply that fill the status line.
        api.start();
        ConsultationActivity activity = open("openChat");
        Dialog dialog = ShadowDialog.getLatestDialog();
        activity.paymentManager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchase("GPA.1234-5678"));
        // Right after the OK result, before any reply, the dialog holds only the progress message.
        assertEquals("Оплата прошла, оформляем консультацию…\n", Screen.texts(dialog.getWindow().getDecorView()));
        TextView status = activity.findViewById(R.id.consultation_status);
        // The order id reaches the status line only after the reply. The test waits for it before
        // checking the full two-line text and the dismissed dialog.
        Screen.waitFor(() -> status.getText().toString().contains("GPA.1234-5678"));
        assertEquals("Консультация оплачена. Номер заказа: GPA.1234-5678\nСпециалист свяжется с вами в ближайшее время.",
                status.getText().toString());
        assertFalse(dialog.isShowing());
    }
}
