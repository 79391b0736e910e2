/*
 * Drives the SMS sign-in dialog that ProfileActivity shows, against the API server on port 8089.
 * Static helpers post straight to the server, register a phone, read the app's SETTINGS_S
 * preferences and type into the dialog, and ReviewTest reuses them. The dialog moves from phone to
 * code field. After the code check, an unknown phone gets the registration form and a known one
 * signs in. Either path ends by storing the user and session in settings, and each test checks
 * these.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import ru.taldatia.creditmaster2.Module.JSONParser;

/** AccountManager's SMS sign-in and registration, as ProfileActivity runs them. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Ten digits with no country code, the form typed into the phone field.
     */
    static final String PHONE = "9001234567";
    @Rule
    public final Screen.Server api = new Screen.Server();
    ApiServer server;

    /**
     * Firebase must be running before any activity is built, and a fresh server is started for
     * each test.
     */
    @Before
    public void setUp() throws Exception {
        Screen.startFirebase();
        server = api.start();
    }

    /**
     * Arguments alternate name and value: ("phone", p, "cod", c) gives two parameters. An odd
     * count throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    static JSONObject post(String path, String... pairs) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return new JSONParser().makeHttpRequest("http://localhost:8089" + path, "POST", params);
    }

    /** Makes the phone a known user on the server, as an earlier registration would. */
    static JSONObject register(ApiServer server, String phone) {
        // The steps follow the app's own order. lastCode has a code for the phone only after this
        // SMS request.
        post("/Main/SendSms.php", "phone", phone);
        post("/Main/CheckCod.php", "phone", phone, "cod", server.lastCode(phone));
        // The returned JSON carries the id, session and image that the sign-in tests compare with
        // the stored settings.
        return post("/Main/Registration.php", "phone", phone, "name", "Петров Пётр", "email", "petr@example.ru");
    }

    /**
     * Mode 0 is MODE_PRIVATE, and these are the same settings the app writes.
     */
    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS_S", 0);
    }

    /** Types the phone into the shown sign-in dialog and waits for the code field. */
    static void typePhone(Dialog dialog, String phone) {
        ((EditText) dialog.findViewById(R.id.phone_LIA)).setText(phone);
        // No button is pressed: the wait ends only if the dialog reacts to the typed phone by
        // requesting a code and showing the code field.
        Screen.waitFor(() -> dialog.findViewById(R.id.inputCode).getVisibility() == View.VISIBLE);
    }

    /** Types the code; the dialog waits for the check with its loader, which ends with the reply. */
    static void typeCode(Dialog dialog, String code) {
        // The loader is looked up before typing, so its state can be checked right after the code
        // is entered.
        View loader = dialog.findViewById(R.id.progressBar6);
        ((EditText) dialog.findViewById(R.id.textInput)).setText(code);
        // The loader shows synchronously on typing, before the looper runs, so this check needs no
        // wait.
        assertEquals(View.VISIBLE, loader.getVisibility());
        // The wait ends either way: the dialog closes on a successful sign-in, or the loader hides
        // after a wrong code or when the registration form appears.
        Screen.waitFor(() -> !dialog.isShowing() || loader.getVisibility() != View.VISIBLE);
    }

    @Test
    public void newPhoneGetsCodeThenRegistersThroughTheForm() throws Exception {
        // With no user in settings, setting up the profile shows the sign-in dialog.
        Robolectric.buildActivity(ProfileActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        typePhone(dialog, PHONE);
        Button resend = dialog.findViewById(R.id.button12);
        assertFalse(resend.isEnabled());
        String countdown = resend.getText().toString();
        // Right after sending, resend is disabled. The regex accepts 02:50 to 02:59 so a few
        // seconds of delay still pass.
        assertTrue(countdown, countdown.matches("Отправить код повторно 02:5\\d"));
        // Advancing the main looper two seconds must change the countdown text.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(countdown.equals(resend.getText().toString()));

        String code = server.lastCode(PHONE);
        EditText codeField = dialog.findViewById(R.id.textInput);
        // The chosen code always differs from the real one: "1111" if the real code is "0000",
        // otherwise "0000".
        typeCode(dialog, code.equals("0000") ? "1111" : "0000");
        assertEquals("Ошибка в коде", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.inputCode).getVisibility());
        // A wrong code keeps the code field shown but clears it, ready for another try.
        assertEquals("", codeField.getText().toString());

        typeCode(dialog, code);
        // A correct code for an unregistered phone opens the registration form.
        assertTrue(Screen.texts(dialog.getWindow().getDecorView()).contains("Похоже, мы еще не знакомы :("));
        Button register = dialog.findViewById(R.id.button14);
        CheckBox consent = dialog.findViewById(R.id.checkBox);
        EditText email = dialog.findViewById(R.id.emailNewUser);
        EditText name = dialog.findViewById(R.id.nameNewUser);
        EditText surname = dialog.findViewById(R.id.newUserSoname);
        // Each click reports only the first problem, in the order consent, email, name, surname,
        // so each field is filled only after its error is checked.
        register.performClick();
        assertEquals("Требуется согласие", consent.getError().toString());
        consent.setChecked(true);
        register.performClick();
        assertEquals("Укажите email", email.getError().toString());
        email.setText("ivan@example.ru");
        register.performClick();
        assertEquals("Укажите имя", name.getError().toString());
        name.setText("Иван");
        register.performClick();
        assertEquals("Укажите Фамилию", surname.getError().toString());
        surname.setText("Иванов");
        register.performClick();

        // The valid flag is written last by the registration flow, so the wait ends once it is
        // true.
        Screen.waitFor(() -> settings().getBoolean("USER_VALID_S", false));
        // The stored name is the surname followed by the first name.
        assertEquals("Иванов Иван", settings().getString("NAME_S", ""));
        assertEquals("ivan@example.ru", settings().getString("EMAIL_S", ""));
        // The stored session opens the main data on the server, and the server returns the same
        // full name.
        JSONObject main = post("/Main/getMain.php", "session", settings().getString("KEY_S", ""));
        assertEquals("Иванов Иван", main.getString("fio"));
    }

    @Test
    public void knownPhoneSignsInAndTheProfileShowsIt() throws Exception {
        // Registering first makes the phone known, so the correct code signs in instead of opening
        // the form.
        JSONObject user = register(server, PHONE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // While signed out, the profile content stays hidden behind the dialog.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_content).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        typePhone(dialog, PHONE);
        typeCode(dialog, server.lastCode(PHONE));

        assertFalse(dialog.isShowing());
        String shown = Screen.texts(profile.findViewById(R.id.profile_content));
        assertTrue(shown, shown.contains("Петров Пётр") && shown.contains("petr@example.ru"));
        // The settings hold exactly the image, session and id the server gave at registration.
        assertEquals(user.getString("image"), settings().getString("IMAGE_S", ""));
        assertEquals(user.getString("session"), settings().getString("KEY_S", ""));
        assertEquals(user.getString("id"), settings().getString("USER_ID_S", ""));
        assertTrue(settings().getBoolean("USER_VALID_S", false));

        // Signed in, the profile shows at once, without the dialog.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A new profile reads the stored user and shows the name with no sign-in step.
        assertTrue(Screen.texts(again.findViewById(R.id.profile_content)).contains("Петров Пётр"));
        // No new dialog appeared: the latest one is still the dialog from the first sign-in.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
