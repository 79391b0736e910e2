/*
 * Opens the review dialog from the review button of a product screen and of a loan screen, against
 * the API server on port 8089. Each test starts Firebase before the screens are built. In the
 * first test, settings written directly sign the user in, and the test checks the empty-message
 * error, the post, the list reload and what the server stored. In the second test, the phone is
 * registered only on the server, so the button first runs the SMS sign-in and then opens the
 * review dialog by itself.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

/** ReviewManager's dialog from the review buttons of ProductActivity and LoanActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    /**
     * The rule stops the server after each test, so every test starts with fresh server data.
     */
    @Rule
    public final Screen.Server api = new Screen.Server();
    /**
     * This handle lets a test read the SMS code the server generated for a phone.
     */
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        Screen.startFirebase();
        server = api.start();
    }

    /** Types the review into the shown dialog and sends it. */
    static void send(Dialog dialog, String message, float rating) {
        ((EditText) dialog.findViewById(R.id.message)).setText(message);
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(rating);
        // The send button is pressed last, after both fields are filled, so the dialog reads the
        // values just set.
        dialog.findViewById(R.id.button16).performClick();
    }

    @Test
    public void signedInReviewOnAProductReachesTheServerAndShows() throws Exception {
        // Registering through the server's own endpoints gives a user with an id and a session,
        // and no screen is involved.
        JSONObject user = SignInTest.register(server, SignInTest.PHONE);
        // These keys make the app treat the user as signed in. commit writes them synchronously,
        // so they are in place before the activity reads them.
        SignInTest.settings().edit().putBoolean("USER_VALID_S", true).putString("USER_ID_S", user.getString("id"))
                .putString("KEY_S", user.getString("session")).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
                .putExtra("id", "p5").putExtra("background", "#3949AB");
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        // The tab host becomes visible only once the product info has loaded, so the review tab
        // has content before it is chosen.
        Screen.waitFor(() -> product.findViewById(R.id.tabHost).getVisibility() == View.VISIBLE);
        // Tab 1 holds the review list and the add-review button.
        product.tabHost.setCurrentTab(1);
        Button newReview = product.findViewById(R.id.button15);
        assertEquals("Добавить отзыв", newReview.getText().toString());
        newReview.performClick();
        // The click shows the review dialog at once, so it is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // An empty message is refused: the field shows the error and the send button stays
        // visible.
        send(dialog, "", 3);
        assertEquals("Заполните поле", ((EditText) dialog.findViewById(R.id.message)).getError().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button16).getVisibility());

        // The list reloads with the new review first, above the product's two.
        send(dialog, "Деньги пришли сразу", 3);
        Screen.waitFor(() -> Screen.texts(product.findViewById(R.id.reviewView)).contains("Деньги пришли сразу"));
        // The two older reviews still end the list, so the reload adds the new review and does not
        // replace them.
        assertTrue(Screen.texts(product.findViewById(R.id.reviewView)).endsWith("Денис В.\nЛьготный период действительно 120 дней.\n"
                + "1 апреля 2024 г.\nАнна Л.\nОдобрили лимит меньше, чем хотелось.\n"));
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, product.findViewById(R.id.noReview).getVisibility());
        // Asking the server directly shows the review really arrived: a third entry with rang 3.0,
        // created by the signed-in id.
        JSONArray reviews = SignInTest.post("/Product/getProductInfo.php", "id", "p5").getJSONArray("review");
        assertEquals(3, reviews.length());
        assertEquals(3.0, reviews.getJSONObject(0).getDouble("rang"), 0);
        assertEquals(user.getString("id"), reviews.getJSONObject(0).getString("creator"));
    }

    @Test
    public void loanReviewButtonSignsInFirstThenPostsTheReview() throws Exception {
        // The phone is known to the server, but no settings are written, so the app starts signed
        // out.
        SignInTest.register(server, SignInTest.PHONE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoanActivity.class)
                .putExtra("id", "c2").putExtra("name", "Ромашка Финанс");
        LoanActivity loan = Robolectric.buildActivity(LoanActivity.class, intent).setup().get();
        // The wait lasts until the loan's existing reviews are loaded, before the button is used.
        Screen.waitFor(() -> Screen.texts(loan.findViewById(R.id.reviewView)).contains("Долго проверяли документы."));
        Button newReview = loan.findViewById(R.id.button15);
        // Signed out, the button offers registration instead of a review.
        assertEquals("Зарегистрируйтесь, чтобы добавить отзыв", newReview.getText().toString());
        newReview.performClick();
        Dialog signIn = ShadowDialog.getLatestDialog();
        SignInTest.typePhone(signIn, SignInTest.PHONE);
        // The code read from the server is the right one, so the sign-in dialog closes.
        SignInTest.typeCode(signIn, server.lastCode(SignInTest.PHONE));
        assertFalse(signIn.isShowing());
        // After sign-in, the same button switches to the signed-in label.
        assertEquals("Добавить отзыв", newReview.getText().toString());

        // No second tap is made: the latest dialog is the review dialog that sign-in opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        send(dialog, "Одобрили за час", 4);
        Screen.waitFor(() -> Screen.texts(loan.findViewById(R.id.reviewView)).contains("Одобрили за час"));
        // The old review remains after the reload.
        assertTrue(Screen.texts(loan.findViewById(R.id.reviewView)).contains("Долго проверяли документы."));
    }
}
