/*
 * Checks the questionnaire flows end to end. These are the questionnaire list, the AnketaActivity
 * pager with its choice, checkbox and field pages, the SMS signature dialog, the PIN screen, and
 * AnketaAnswerActivity with its verdict and offer links. setUp starts Firebase, fixes the Android
 * id to dev6 and starts the API server, whose ApiServer handle reports the last code sent to a
 * phone or device and the applications received. The helpers find pager pages by their step
 * heading, reach answers by index, and read the answers extra of the next started screen with all
 * its quotes turned into '.
 */
package ru.taldatia.creditmaster2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import ru.taldatia.creditmaster2.Module.SharedVoid;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class QuestionnaireTest {
    @Rule
    public final Screen.Server api = new Screen.Server();
    /**
     * Handle from api.start: lastCode and applications read back what the app sent to the server.
     */
    ApiServer server;
    AnketaActivity a;

    @Before
    public void setUp() throws Exception {
        Screen.startFirebase();
        // The PIN screen's code is looked up on the server under dev6, as pin and the PIN tests
        // show, so the id must be fixed before any activity starts.
        Screen.setAndroidId("dev6");
        server = api.start();
    }

    void tap(int page, String text) {
        Screen.tap(page(page), text);
    }

    /**
     * Waiting for page 1 means the questionnaire has been received and the pager has built its
     * first page. The built activity is kept in a for every helper.
     */
    void open(String action) {
        a = Robolectric.buildActivity(AnketaActivity.class, SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), action)).setup().get();
        Screen.waitFor(() -> page(1) != null);
    }

    /**
     * Pages are matched by a heading such as "Шаг 3 из", not by child index, because a ViewPager
     * keeps only the pages near the current one as children. null means page n is not built at the
     * moment.
     */
    View page(int n) {
        ViewGroup pager = a.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Screen.texts(pager.getChildAt(i)).startsWith("Шаг " + n + " из")) return pager.getChildAt(i);
        return null;
    }

    /**
     * Gives the i-th child of the page's answerLayout; field and box cast it to a TextInputLayout
     * or a CheckBox.
     */
    View answer(int page, int i) {
        return ((ViewGroup) page(page).findViewById(R.id.answerLayout)).getChildAt(i);
    }

    EditText field(int page, int i) {
        return ((TextInputLayout) answer(page, i)).getEditText();
    }

    CheckBox box(int page, int i) {
        return (CheckBox) answer(page, i);
    }

    int current() {
        return ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** The answers handed on, all their quotes written as '. */
    String answers(Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Escaped quotes inside nested JSON strings are replaced first, so \" becomes ' with no
        // stray backslash. Then the plain quotes become ', giving the single-quoted strings the
        // assertions compare.
        return next.getStringExtra("answers").replace("\\\"", "'").replace('"', '\'');
    }

    TextView text(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Drives the SMS signature dialog. It types the phone, waits for the code field, runs out the
     * resend countdown and resends. It then types either the server's last code for that phone or
     * a different one. A right code shows button25, and a wrong one adds a toast.
     */
    void sign(boolean rightCode) {
        a.findViewById(R.id.button2).performClick();
        text(R.id.phone_LIA).setText("9001234567");
        Screen.waitFor(() -> text(R.id.textInput).isShown());
        TextView resend = text(R.id.button12);
        // Three minutes of looper time run out the resend countdown, which enables the button
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertTrue(resend.isEnabled());
        resend.performClick();   // a new SMS restarts the countdown
        // The restarted countdown shows a time with a colon, and the button stays disabled while
        // it runs.
        Screen.waitFor(() -> resend.getText().toString().contains(":"));
        assertFalse(resend.isEnabled());
        String code = server.lastCode("9001234567");
        int toasts = ShadowToast.shownToastCount();
        text(R.id.textInput).setText(rightCode ? code : wrong(code));
        assertEquals("the code is checked off the main thread", toasts, ShadowToast.shownToastCount());
        Screen.waitFor(() -> rightCode ? text(R.id.button25).isShown() : ShadowToast.shownToastCount() > toasts);
    }

    /** Nothing the user typed went to the system log. */
    static void assertNotLogged(String... typed) {
        // Every log line of the run is searched for each typed value, and a failure names the
        // line's tag and message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            for (String t : typed) assertFalse(item.tag + ": " + item.msg, item.msg.contains(t));
    }

    PinCodeActivity pin(Intent intent) {
        PinCodeActivity pin = Robolectric.buildActivity(PinCodeActivity.class, intent).setup().get();
        // The PIN screen asks for a code as it starts; waiting until the server holds one for dev6
        // makes sure lastCode has something to return.
        Screen.waitFor(() -> server.lastCode("dev6") != null);
        return pin;
    }

    void send(PinCodeActivity pin, String code) {
        ((TextView) pin.findViewById(R.id.textInput)).setText(code);
        pin.findViewById(R.id.button6).performClick();
    }

    /**
     * Gives a code that differs from the real one: "0000", or "1111" when the real code is "0000".
     */
    static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    @Test
    public void listOpensTheTappedQuestionnaire() {
        Intent intent = SharedVoid.getIntentFromAction(RuntimeEnvironment.getApplication(), "openAnketaList");
        ListActivity screen = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        View list = screen.findViewById(R.id.list_sections);
        Screen.waitFor(() -> Screen.texts(list).length() > 0);
        assertEquals("Подбор займа\nКредитная карта\nБыстрая заявка\n", Screen.texts(list));
        Screen.tap(list, "Кредитная карта");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AnketaActivity.class.getName(), next.getComponent().getClassName());
        // The extras carry the type and description, like the openAnketa#type#description actions
        // the tests below use, and here the type is card.
        assertEquals("card", next.getStringExtra("type"));
        assertEquals("Подберём карту с нужным лимитом и льготным периодом", next.getStringExtra("description"));
    }

    @Test
    public void loanQuestionnaireTakesEveryPageKindThenTheSignature() {
        open("openAnketa#zaim#Ответьте на вопросы");
        // The description taken from the action appears in a dialog as the questionnaire opens.
        assertEquals("Описание\nОтветьте на вопросы\nПонятно\n", texts(ShadowDialog.getLatestDialog()));
        // This answer leaves for ProductSelectActivity instead of moving on, so the pager stays at
        // index 0.
        tap(1, "Мне нужна работа, а не займ");
        assertEquals(ProductSelectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, current());
        tap(1, "На покупки");
        tap(2, "До 15 000 руб.");
        tap(3, "До месяца");
        tap(4, "Да, официально");
        // Going on with no product ticked is refused with a toast, and the page stays where it is.
        tap(5, "Дальше");
        assertEquals("Выберете хоть 1 продукт.", ShadowToast.getTextOfLatestToast());
        box(5, 0).setChecked(true);
        box(5, 1).setChecked(true);
        tap(5, "Дальше");
        tap(6, "Продолжить");
        assertEquals("Заполните поле!", field(6, 0).getError());
        // The birthday slot is null because that field is filled through the date picker, not by
        // typing.
        String[] typed = {"Иванов", "Иван", null, "9123456789", "451099", "1234567", "ivan@example.ru"};
        for (int i = 0; i < typed.length; i++) if (typed[i] != null) field(6, i).setText(typed[i]);
        field(6, 2).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (1990, 4, 7) is 7 May and is stored as 07.05.1990.
        picker.updateDate(1990, 4, 7);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Screen.waitFor(() -> field(6, 2).length() > 0);
        tap(6, "Продолжить");
        // Index 7 is the consent box after the seven fields. Without consent the pager stays at
        // index 5, which is page 6.
        assertEquals("Требуется согласие!", box(6, 7).getError());
        assertEquals(5, current());
        box(6, 7).setChecked(true);
        tap(6, "Продолжить");
        // Page 7 holds only its heading and text, so its answer below is a key with no value.
        assertEquals("Шаг 7 из 7\nПоследний шаг....\n", Screen.texts(page(7)));

        // Signature: a wrong code is refused, so the dialog is closed and opened again.
        sign(false);
        assertEquals("Ошибка в коде", ShadowToast.getTextOfLatestToast());
        assertFalse(text(R.id.button25).isShown());
        // imageView6 closes the signature dialog, so sign can open it again through button2 and
        // start a fresh attempt.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageView6).performClick();
        sign(true);
        text(R.id.button25).performClick();
        assertEquals("Укажите ваше имя!", text(R.id.nameUser).getError());
        assertEquals("Укажите фамилию!", text(R.id.soname).getError());
        assertEquals("Требуется согласие!", text(R.id.checkBox6).getError());
        // No screen is started while any of the three checks above fails.
        assertNull(shadowOf(a).getNextStartedActivity());
        text(R.id.nameUser).setText("Иван");
        text(R.id.soname).setText("Иванов");
        ((CheckBox) text(R.id.checkBox6)).setChecked(true);
        text(R.id.button25).performClick();
        // The personal page is stored as a nested JSON string. The phone is kept masked as
        // +7(912)345-67-89. The typed 451099 and 1234567 are cut to a 4-digit series 4510 and a
        // 6-digit number 123456. The ticked products are each followed by #.
        assertEquals("[{'key':'purpose','answer':'shopping'},{'key':'amount','answer':'15000'},{'key':'term','answer':'30'},"
                + "{'key':'employment','answer':'official'},{'key':'products','answer':'loan#card#'},{'key':'personal','answer':"
                + "'[{'surname':'Иванов'},{'name':'Иван'},{'birthday':'07.05.1990'},{'phone':'+7(912)345-67-89'},"
                + "{'series':'4510'},{'number':'123456'},{'email':'ivan@example.ru'},{'pd':true}]'},{'key':'last'}]",
                answers(AnketaAnswerActivity.class));
        assertNotLogged("ivan@example.ru", "345-67-89");
    }

    @Test
    public void signatureCodeCheckWithoutServerShowsTheError() throws Exception {
        open("openAnketa#zaim#Ответьте на вопросы");
        a.findViewById(R.id.button2).performClick();
        text(R.id.phone_LIA).setText("9001234567");
        Screen.waitFor(() -> text(R.id.textInput).isShown());
        // The server stops only after the code field is shown, so only the code check meets the
        // missing server.
        api.stop();
        text(R.id.textInput).setText("1234");
        Screen.waitFor(() -> a.getString(R.string.ERROR_JSON).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactPageSignsOnThePinScreenThenAnswersGoToNextAction() {
        open("openAnketa#card#Подберём карту");
        tap(1, "До 50 000 руб.");
        tap(2, "Да");
        tap(3, "Подтвердить согласие по СМС");
        assertEquals("Заполните поле!", field(3, 0).getError());
        // Backspace takes the last digit, then the bracket that the mask put after it.
        EditText phone = field(3, 0);
        phone.setText("9123");
        // After 9123 the masked field reads +7(912)3. This first delete leaves +7(912), and the
        // next one removes the bracket together with the 2, which gives the asserted +7(91.
        phone.getText().delete(phone.length() - 1, phone.length());
        phone.getText().delete(phone.length() - 1, phone.length());
        assertEquals("+7(91", phone.getText().toString());
        field(3, 0).setText("9123456789");
        tap(3, "Подтвердить согласие по СМС");
        assertEquals("Требуется согласие", ShadowToast.getTextOfLatestToast());
        // Without the consent box no PIN screen is started for a result.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        box(3, 1).setChecked(true);
        tap(3, "Подтвердить согласие по СМС");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // A cancelled PIN result shows an error toast and keeps the pager on page 3, which is
        // index 2.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Ошибка", ShadowToast.getTextOfLatestToast());
        assertEquals(2, current());
        // The PIN screen as it opens from here: a short code is not sent, a wrong one is refused, and
        // the code is sent again once the countdown ends.
        PinCodeActivity pin = pin(started.intent);
        TextView resend = pin.findViewById(R.id.button7);
        send(pin, "123");
        send(pin, wrong(server.lastCode("dev6")));
        // Had the 3-digit code been sent, this would be the second wrong try.
        Screen.waitFor(() -> Screen.texts(pin.getWindow().getDecorView()).contains("Неверный код, осталось попыток: 2"));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals("Отправить код повторно", resend.getText().toString());
        resend.performClick();
        Screen.waitFor(() -> !resend.isEnabled());
        send(pin, server.lastCode("dev6"));
        Screen.waitFor(pin::isFinishing);
        // Robolectric does not hand one activity's result to another, so the PIN screen's result
        // code is passed back by hand. Success moves the pager on to index 3.
        shadowOf(a).receiveResult(started.intent, shadowOf(pin).getResultCode(), null);
        assertEquals("Успешная подпись", ShadowToast.getTextOfLatestToast());
        assertEquals(3, current());
        // button2 on the last page hands the answers to AnketaAnswerActivity.
        a.findViewById(R.id.button2).performClick();
        assertEquals("[{'key':'amount','answer':'50000'},{'key':'employment','answer':'official'},"
                + "{'key':'contact','answer':'[{'phone':'+7(912)345-67-89'}]'},{'key':'last'}]", answers(AnketaAnswerActivity.class));
        assertNotLogged("345-67-89", "9123456789");
    }

    @Test
    public void expressQuestionnaireHandsItsAnswersToMain() {
        open("openAnketa#express#Оставьте заявку");
        tap(1, "15 000 руб.");
        field(2, 0).setText("Пётр");
        tap(2, "Продолжить");
        box(3, 1).setChecked(true);
        tap(3, "Дальше");
        assertEquals("Требуется согласие!", box(3, 0).getError());
        assertEquals(2, current());
        box(3, 0).setChecked(true);
        tap(3, "Дальше");
        a.findViewById(R.id.button2).performClick();
        // Peeking leaves the intent queued for answers to take, while next keeps it for starting
        // MainActivity.
        Intent next = shadowOf(a).peekNextStartedActivity();
        assertEquals("[{'key':'amount','answer':'15000'},{'key':'contacts','answer':'[{'name':'Пётр'},{'email':''}]'},"
                + "{'key':'consent','answer':'pd#news#'},{'key':'last'}]", answers(MainActivity.class));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        Screen.waitFor(() -> !server.applications().isEmpty());
        // MainActivity sends the answers extra unchanged to the server as the anketa field of the
        // first application.
        assertEquals(next.getStringExtra("answers"), server.applications().get(0).get("anketa"));
    }

    @Test
    public void pinCodeClosesUnconfirmedWhenTheServerGivesUp() {
        PinCodeActivity pin = pin(new Intent().putExtra("phone", "9123456789"));
        // Three wrong codes in a row use up the tries. The screen then finishes with
        // RESULT_CANCELED instead of confirming.
        for (int i = 0; i < 3; i++) send(pin, wrong(server.lastCode("dev6")));
        Screen.waitFor(pin::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
    }

    /**
     * Starts AnketaAnswerActivity with fixed loan answers, turning ' back into ", and waits until
     * the verdict dialog with its advice is shown.
     */
    AnketaAnswerActivity offers() {
        String answers = "[{'key':'amount','answer':'15000'},{'key':'term','answer':'30'},"
                + "{'key':'employment','answer':'official'},{'key':'products','answer':'loan#card#'}]";
        AnketaAnswerActivity r = Robolectric.buildActivity(AnketaAnswerActivity.class,
                new Intent().putExtra("type", "zaim").putExtra("answers", answers.replace('\'', '"'))).setup().get();
        Screen.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("Совет:"));
        return r;
    }

    static String texts(Dialog dialog) {
        return Screen.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Climbs from the view showing the name up to the direct child of productList, which is the
     * row of that offer.
     */
    static View row(AnketaAnswerActivity r, String name) {
        View list = r.findViewById(R.id.productList), row = Screen.find(list, name);
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    /** Taps the offer's button; gives the screen it started, if any. */
    static Intent go(AnketaAnswerActivity r, String name) {
        row(r, name).findViewById(R.id.button29).performClick();
        return shadowOf(r).getNextStartedActivity();
    }

    @Test
    public void answerWithoutServerClosesTheProgressAndShowsTheError() {
        api.stop();
        AnketaAnswerActivity r = Robolectric.buildActivity(AnketaAnswerActivity.class,
                new Intent().putExtra("type", "zaim").putExtra("answers", "[]")).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must close even when the request fails, and the error text is then
        // shown on the screen.
        Screen.waitFor(() -> !progress.isShowing() && Screen.texts(r.getWindow().getDecorView()).contains(r.getString(R.string.ERROR_JSON)));
    }

    @Test
    public void answerShowsTheVerdictThenTheOffersByType() {
        AnketaAnswerActivity r = offers();
        // The first dialog shown is the progress dialog, and it is closed by the time the verdict
        // appears.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(texts(progress).startsWith("Анализируем ответы\n"));
        assertFalse(progress.isShowing());
        Dialog verdict = ShadowDialog.getLatestDialog();
        // The count of 4 matches the offers listed below: two loans and two cards.
        assertTrue(texts(verdict).matches("Мы подобрали для вас предложений: 4\nСумма: до 15000 руб.*\nСовет:\nПодайте .*\n.*\n"));
        verdict.findViewById(R.id.button26).performClick();
        assertFalse(verdict.isShowing());
        String offer = "\nПродолжите на сайте\nПерейти\n";
        assertEquals("Займы\nЗайм до зарплаты\n3.9" + offer + "Займ «Стандарт»\n4.5" + offer + "Кредитные карты\nКарта «Полярный 120»\n4.8"
                + offer + "Карта «Кэшбэк 5%»\n4.4" + offer, Screen.texts(r.findViewById(R.id.productList)));
        GradientDrawable badge = (GradientDrawable) row(r, "Займ до зарплаты").findViewById(R.id.textView10).getBackground();
        // The 3.9 rating of this offer gives its badge the rating_mid colour.
        assertEquals(r.getColor(R.color.rating_mid), badge.getColor().getDefaultColor());
    }

    @Test
    public void offerLinkOpensAfterItsPromoCodeOrAtOnce() {
        AnketaAnswerActivity r = offers();
        assertNull(go(r, "Займ до зарплаты"));
        Dialog link = ShadowDialog.getLatestDialog();
        Screen.waitFor(() -> texts(link).startsWith("PAYDAY5"));
        // After 2 seconds the countdown still shows 1 to 6 seconds left and nothing has been
        // opened. Five more seconds run it out, start WebActivity and close the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(texts(link).matches("PAYDAY5\nДо автоматического перехода 00:0[1-6]\nПерейти на сайт\n"));
        assertNull(shadowOf(r).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent web = shadowOf(r).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://romashka-finance.example/salary", web.getStringExtra("url"));
        assertFalse(link.isShowing());

        assertNull(go(r, "Карта «Полярный 120»"));
        View open = ShadowDialog.getLatestDialog().findViewById(R.id.button22);
        Screen.waitFor(open::isShown);
        open.performClick();
        assertEquals("https://polar-bank.example/card120", shadowOf(r).getNextStartedActivity().getStringExtra("url"));
        // Opening the link by hand ends the countdown, so seven more seconds start nothing else.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(shadowOf(r).getNextStartedActivity());

        // Without a promo code the link opens at once and its dialog closes; the link is asked for
        // off the main thread.
        assertNull(go(r, "Займ «Стандарт»"));
        Dialog atOnce = ShadowDialog.getLatestDialog();
        Screen.waitFor(() -> !atOnce.isShowing());
        assertEquals("https://zaimcity.example/standard", shadowOf(r).getNextStartedActivity().getStringExtra("url"));
    }
}
