/*
 * Runs a sign-in dialog that works by phone number and SMS code. createAccount inflates the dialog
 * and wires its listeners. A full ten-digit phone requests an SMS, and a four-character code sends
 * a check. The check's reply either asks for the code again, turns the dialog into a registration
 * form, or saves the user's profile. The three AsyncTask classes post to the server in the
 * background and share one JSONParser, and their replies are handled on the main thread.
 * createAccount must run before any task, since it sets the preferences, analytics and countdown
 * fields they use. Outcomes go out through onSussesListener.
 */
package ru.taldatia.creditmaster2.Module;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.R;

public class AccountManager {
    /**
     * Opened by createAccount. Both the code check and registration write the signed-in user's
     * profile to this file.
     */
    SharedPreferences sharedPreferences;
    private Activity activity;  // созданное окно
    /**
     * Called without a null check by the exit icon, the login reply and the registration reply, so
     * it has to be set before the dialog is used.
     */
    onSussesListener onSussesListener; //Слушатель операций
    /**
     * Length of the resend countdown in milliseconds: 180000 ms is three minutes, counted down on
     * the resend button.
     */
    int timeOut = 180000; // Время ожидания смс
    /**
     * Replaced by each createAccount call. The SMS task restarts it and the dismiss listener
     * cancels it, so both act on the timer of the latest dialog.
     */
    CountDownTimer cTimer = null;
    /**
     * One parser shared by all three background tasks.
     */
    JSONParser jsonParser = new JSONParser();
    private FirebaseAnalytics mFirebaseAnalytics;

    //Конструктор
    public AccountManager(Activity activity) {
        this.activity = activity;
    }

    /*
    Setters
     */
    public void setOnSussesListener(AccountManager.onSussesListener onSussesListener) {
        this.onSussesListener = onSussesListener;
    }

    /*
    Создание диалогового окна
     */
    public AlertDialog createAccount() {
        //Создание диалогового окна
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        // Builds and wires the dialog but does not show it; the caller shows the returned dialog.
        // Views are found once here and captured by the listeners, so every later step works on
        // this dialog's views.
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_registration, viewGroup, false);
        mBuilder.setView(dialogView);
        final AlertDialog mAlertDialog = mBuilder.create();
        // Fetched here rather than in the constructor, so they are set only once a dialog has been
        // built. The tasks started from this dialog rely on that.
        sharedPreferences = activity.getSharedPreferences("SETTINGS_S", Context.MODE_PRIVATE);
        mFirebaseAnalytics =  FirebaseAnalytics.getInstance(activity);
        // Back and outside taps do not close the dialog; the exit icon hands closing to the
        // listener. The resend countdown stops with the dialog.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cTimer.cancel();
            }
        });
        //настройка элементов диалога
        final MaskedEditText phone = dialogView.findViewById(R.id.phone_LIA); //телефон
        final EditText cod = dialogView.findViewById(R.id.textInput); //поле сод смс
        final LinearLayout inputCode = dialogView.findViewById(R.id.inputCode); //поле кода
        final ProgressBar progressBarCod = dialogView.findViewById(R.id.progressBar6); //загрузчик кода
        final Button sendNew = dialogView.findViewById(R.id.button12); //кнопка новое смс
        TextView title = dialogView.findViewById(R.id.textView29); //Заголовок
        TextView description = dialogView.findViewById(R.id.textView30); //Подзаголовок
        final CheckBox checkBox = dialogView.findViewById(R.id.checkBox); // Чекбос с согласием
        final LinearLayout newUser = dialogView.findViewById(R.id.newUser); //Новый пользователь
        final EditText email = dialogView.findViewById(R.id.emailNewUser); //email нового юзера
        final EditText name = dialogView.findViewById(R.id.nameNewUser); //nane нового пользователя
        final EditText newUserSoname = dialogView.findViewById(R.id.newUserSoname);// Фамилия нового польлователя
        ImageView exit = dialogView.findViewById(R.id.imageView6);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSussesListener.closeDialog();
            }
        });
        //поиск кнопок
        Button login = dialogView.findViewById(R.id.button14); //Регистрация
        checkBox.setText(Html.fromHtml("Я согласен c<a href='http://lender.example/%D0%A1%D0%BE%D0%B3%D0%BB%D0%B0%D1%81%D0%B8%D0%B5%20%D0%BD%D0%B0%20%D0%BE%D0%B1%D1%80%D0%B0%D0%B1%D0%BE%D1%82%D0%BA%D1%83%20%D0%BF%D0%B5%D1%80%D1%81%D0%BE%D0%BD%D0%B0%D0%BB%D1%8C%D0%BD%D1%8B%D1%85%20%D0%B4%D0%B0%D0%BD%D0%BD%D1%8B%D1%85.pdf' > условиями обработки персональных данных</a>"));
        // LinkMovementMethod makes the link in the label tappable; without it the HTML link would
        // show but not open.
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());
        //Настойка кнопок и полей для ввода
        //поле ввода телефона
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // getRawText gives the digits without the mask, so the request fires only when all
                // ten are typed; at nine digits nothing happens.
                if (phone.getRawText().length() == 10){
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
                    // The task gets the code field, its container and the loader so that its reply
                    // can reveal the code input and hide the loader.
                    new AccountManager.AttemptSendCode(cod,inputCode,progressBarCod).execute(phone.getRawText());
                    // Resend stays disabled until the reply either restarts the countdown or, when
                    // no SMS went out, re-enables the button at once.
                    sendNew.setEnabled(false);//Отключить кнопку повтора отправки смс
                    progressBarCod.setVisibility(View.VISIBLE);//Включение лоудера
                }
            }
        };
        phone.addTextChangedListener(textWatcher);
        //Настройка таймера повторной отправки смс
        cTimer = new CountDownTimer(timeOut, 1000) {
            @Override
            public void onTick(long l) {
                // Example: with 125000 ms left, seconds is 125, minutes is 2 and second is 5, so
                // the label ends in 02:05.
                long seconds = l / 1000;
                int minutes = (int) seconds / 60;
                int second = (int) seconds % 60;
                sendNew.setText(activity.getResources().getString(R.string.PCA_BUT_send_new) + " " + String.format("%02d",minutes) + ":" + String.format("%02d",second));
            }

            @Override
            public void onFinish() {
                // AttemptSendCode also calls this directly when no SMS was sent, so resend is
                // offered without waiting.
                sendNew.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                sendNew.setEnabled(true);
                sendNew.setText(activity.getResources().getString(R.string.PCA_BUT_send_new));
            }
        };
        //Кнов повторить отправку кода
        sendNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resending uses the phone as it stands and, unlike the first send, does not show
                // the loader.
                new AccountManager.AttemptSendCode(cod,inputCode,progressBarCod).execute(phone.getRawText());
                sendNew.setEnabled(false);//Отключить кнопку повтора отправки смс
            }
        });
        // Device id sent with the code check under the name id_android.
        final String android_id = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID); //иднетификатор телефона
        //Поле кода
        cod.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            public void afterTextChanged(Editable s) {
                //Если длина кода равна 4
                if (cod.getText() != null && cod.getText().length() == 4){
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cod.getWindowToken(), 0);//скрыть клаву
                    inputCode.setVisibility(View.GONE);// Скрыть ввод кода
                    // The phone is locked while the check runs. The errorCod and JSON-failure
                    // branches unlock it again.
                    phone.setEnabled(false);//Блокировка ввода номера телефона
                    progressBarCod.setVisibility(View.VISIBLE);//показать загрузку
                    //Создане подключения к AttemptCheckCode
                    // Task arguments are positional: device id, phone, code. The reply is handled
                    // when it comes, so the dialog does not wait on the network.
                    String phoneS = phone.getRawText();
                    String codeS = cod.getText().toString();
                    // The anonymous subclass adds the reply handling, since AttemptCheckCod itself
                    // only makes the request.
                    new AccountManager.AttemptCheckCod() {
                        @Override
                        protected void onPostExecute(JSONObject jsonObject) {
                            if (jsonObject == null) {
                                jsonObject = new JSONObject(); // no reply: handled as one without a result
                            }
                            try {
                                // getString throws JSONException when "result" is missing. That
                                // includes a null reply swapped for an empty object, so both end
                                // in the catch below.
                                String result = jsonObject.getString("result");
                                switch (result) {
                                    // Wrong code: show the input again, clear it, unlock the phone
                                    // and raise the keyboard for another try.
                                    case "errorCod":
                                        Toast.makeText(activity, "Ошибка в коде", Toast.LENGTH_SHORT).show();
                                        progressBarCod.setVisibility(View.GONE);
                                        inputCode.setVisibility(View.VISIBLE);
                                        cod.setText("");
                                        phone.setEnabled(true);
                                        cod.requestFocus();
                                        InputMethodManager imm1 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                        break;
                                    // Unknown number: hide the phone field and its layout, retitle
                                    // the dialog and show the surname, name and email fields. The
                                    // registration button takes over from here.
                                    case "newUser":
                                        progressBarCod.setVisibility(View.GONE);
                                        phone.setVisibility(View.GONE);
                                        title.setText("Похоже, мы еще не знакомы :(");
                                        description.setText("Для регистрации заполните все поля");
                                        newUser.setVisibility(View.VISIBLE);
                                        newUserSoname.requestFocus();
                                        TextInputLayout phoneLayout = dialogView.findViewById(R.id.phoneLayout);
                                        phoneLayout.setVisibility(View.GONE);
                                        InputMethodManager imm2 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm2.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                                        break;
                                    case "userFound":
                                        //Сохранение данных пользователя
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("NAME_S", jsonObject.getString("name"));
                                        editor.putString("EMAIL_S", jsonObject.getString("email"));
                                        editor.putString("IMAGE_S", jsonObject.getString("image"));
                                        editor.putString("KEY_S", jsonObject.getString("session"));
                                        editor.putString("USER_ID_S", jsonObject.getString("id"));
                                        // Flag marking the stored profile as signed in.
                                        editor.putBoolean("USER_VALID_S",true);
                                        editor.commit();
                                        onSussesListener.sussesLoginIn();
                                        Bundle params = new Bundle();
                                        params.putString(FirebaseAnalytics.Param.METHOD, "login");
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
                                        break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("AccountManager", e.toString());
                                // A failed check is told, and the code can be typed again.
                                Toast.makeText(activity, activity.getResources().getString(R.string.ERROR_JSON), Toast.LENGTH_SHORT).show();
                                progressBarCod.setVisibility(View.GONE);
                                inputCode.setVisibility(View.VISIBLE);
                                phone.setEnabled(true);
                            }
                        }
                    }.execute(android_id,phoneS,codeS); //Ответ из API
                }
            }
        });

        //событие нажатие на кнопку Action чекбокс
        TextView.OnEditorActionListener listener  = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if (i == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(cod.getWindowToken(), 0);
                    if (!checkBox.isChecked()) {
                        checkBox.setError("Подтвердите условия");
                    }
                    result = true;
                }
                return result;
            }
        };
        email.setOnEditorActionListener(listener);
        //нажатие на регистрацию
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order consent, email, name, surname, and only the first
                // failure gets an error mark. Empty means exactly "", so a field of spaces passes.
                if (checkBox.isChecked()){
                    if (email.getText().toString().equals("")){
                        email.setError("Укажите email");
                    } else if (name.getText().toString().equals("")){
                        name.setError("Укажите имя");
                    } else if (newUserSoname.getText().toString().equals("")){
                            newUserSoname.setError("Укажите Фамилию");
                    } else {
                        // Arguments are positional for AttemptRegister. First the full name, as
                        // surname, one space and given name; then phone, email and device id.
                        new AccountManager.AttemptRegister().execute(newUserSoname.getText().toString() + " " + name.getText().toString(),phone.getRawText(),email.getText().toString(), SharedVoid.getAndroidId(activity));
                    }
                } else {
                    checkBox.setError("Требуется согласие");
                }
            }
        });
        return mAlertDialog;
    }

    /*
        Попытка регистрация
     */
    private class AttemptRegister extends AsyncTask<String, String, JSONObject>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Posts the new user's data to Registration.php. The strings must come in the order
            // name, phone, email, device id.
            String name = strings[0];
            String phone = strings[1];
            String email = strings[2];
            String android = strings[3];

            //HTTP parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("phone", phone));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("email", email));
            params.add(new BasicNameValuePair("android", android));

            // A null result becomes an empty object in onPostExecute and then fails at the first
            // getString.
            JSONObject jsonObject = jsonParser.makeHttpRequest(activity.getResources().getString(R.string.TITLE_URL) + "/Main/Registration.php","POST", params);
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (jsonObject == null) {
                jsonObject = new JSONObject(); // no reply: handled as one without the user's fields
            }
            try {
                //Сохранение данных пользователя
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // A missing field skips the commit, the analytics event, the listener and the
                // finish: the error is told and the form stays for another try.
                editor.putString("NAME_S", jsonObject.getString("name"));
                editor.putString("EMAIL_S", jsonObject.getString("email"));
                editor.putString("IMAGE_S", jsonObject.getString("image"));
                editor.putString("KEY_S", jsonObject.getString("session"));
                editor.putString("USER_ID_S", jsonObject.getString("id"));
                editor.putBoolean("USER_VALID_S",true);
                editor.commit();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, "sign_up");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
                // Registration ends by finishing the host activity. Login leaves that step to the
                // listener.
                onSussesListener.sussesRegisterUser();
                activity.finish();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, activity.getResources().getString(R.string.ERROR_JSON), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
        Попытка проверки кода
     */
    private class AttemptCheckCod extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... strings){
            // Expects device id, phone and code in that order. With no onPostExecute here, each
            // caller supplies its own, as createAccount does.
            String android_id = strings[0];
            String phone = strings[1];
            String cod = strings[2];

            //HTTP parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("phone", phone));
            params.add(new BasicNameValuePair("id_android", android_id));
            params.add(new BasicNameValuePair("cod", cod));

            JSONObject jsonObject = jsonParser.makeHttpRequest(activity.getResources().getString(R.string.TITLE_URL) + "/Main/CheckCod.php","POST", params);
            return  jsonObject;
        }
    }

    /*
        Создание соединения с API для отправки смс
     */
    private class AttemptSendCode extends AsyncTask<String, String, JSONObject> {
        /**
         * Views of the dialog that started this task, used only in onPostExecute.
         */
        private EditText codeText;
        private LinearLayout linearLayout;
        private ProgressBar progressBar;
        public AttemptSendCode(EditText codeText,LinearLayout linearLayout,ProgressBar progressBar) {
            this.codeText = codeText;
            this.linearLayout = linearLayout;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... strings){
            // Only the phone goes to SendSms.php.
            String phone = strings[0];

            //HTTP parameters
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("phone", phone));

            JSONObject jsonObject = jsonParser.makeHttpRequest(activity.getResources().getString(R.string.TITLE_URL) + "/Main/SendSms.php","POST", params);
            return  jsonObject;
        }
        @Override
        protected void onPostExecute(JSONObject jsonObject){
            Log.e("API", String.valueOf(jsonObject));
            // Any reply hides the loader. Only smsSend "OK" shows the code field and starts the
            // countdown afresh; otherwise no SMS went out, so resend is offered at once.
            progressBar.setVisibility(View.GONE);
            if (jsonObject != null){
                try {
                    // A reply without smsSend throws and ends the same way as any value other than
                    // OK.
                    if (jsonObject.getString("smsSend").equals("OK")){
                        linearLayout.setVisibility(View.VISIBLE);
                        codeText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        // Cancel then start runs the count again from the full three minutes, even
                        // if an earlier countdown is still going.
                        cTimer.cancel();
                        cTimer.start();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                }
            }
            // Called directly, not by the timer, so the button is re-enabled and relabelled with
            // no countdown.
            cTimer.onFinish();
        }
    }

    /*
    Слушатель операций
     */
    public interface onSussesListener{
        /**
         * Called after a found user's profile is saved. Registration calls sussesRegisterUser
         * instead and also finishes the activity.
         */
        void sussesLoginIn(); //успшный вход
        void sussesRegisterUser(); //успешная регистрация
        /**
         * Called by the exit icon. Since the dialog cannot be cancelled, closing it is left to
         * this method.
         */
        void closeDialog();
    }

}
