/*
 * Verifies a phone number by SMS code. onCreate reads the "phone" and SUBTITLE extras and starts a
 * three-minute countdown on the resend button. It also asks the server right away for an SMS
 * through AttemptSendNew. The resend button calls AttemptSendNew again. When the server answers
 * "1", it swaps cTimer for a fresh countdown that keeps the button disabled until the countdown
 * ends. The send button passes a four-character code and the device id to AttemptSendCode. On "1"
 * that task returns RESULT_OK and closes the screen, on "2" it only closes, and otherwise it shows
 * the server's message. cTimer is the one shared timer, and onDestroy cancels it.
 */
package ru.taldatia.creditmaster2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Module.JSONParser;
import ru.taldatia.creditmaster2.Module.SharedVoid;
import ru.taldatia.creditmaster2.View.GenericTextWatcher;

public class PinCodeActivity extends AppCompatActivity {

    /**
     * Intent extra key whose value is shown as the screen's title text.
     */
    public static final String SUBTITLE = "SUBTITLE";

    GenericTextWatcher codeInput;

    Button send, sendNew;
    FloatingActionButton close;
    TextView title;
    ProgressBar progressBar;

    CountDownTimer cTimer = null;

    JSONParser jsonParser = new JSONParser();

    /**
     * Countdown length in milliseconds: 180000 ms is 3 minutes, ticking once per second.
     */
    int timeOut = 180000;

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        final String phone = getIntent().getStringExtra("phone");
        // Only the length of the number is logged, not the digits.
        Log.e("json_phone", phone.length() + " digits");
        sharedPreferences = getSharedPreferences("SETTINGS_S", MODE_PRIVATE);

        sendNew = findViewById(R.id.button7);
        close = findViewById(R.id.floatingActionButton);
        send = findViewById(R.id.button6);
        title = findViewById(R.id.textView3);
        progressBar = findViewById(R.id.progressBar2);

        codeInput = findViewById(R.id.textInput);
        title.setText(getIntent().getStringExtra(SUBTITLE));

        // This first timer only updates the label and re-enables the button at the end. Unlike the
        // timer built after a successful resend, it never disables the button itself.
        cTimer = new CountDownTimer(timeOut, 1000) {
            public void onTick(long millisUntilFinished) {
                // Example: 125000 ms left gives 125 s, so minutes is 2 and seconds is 5, and the
                // label ends in "02:05".
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                sendNew.setText(getResources().getString(R.string.PCA_BUT_send_new) + " " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            public void onFinish() {
                sendNew.setTextColor(getResources().getColor(R.color.colorAccent));
                sendNew.setEnabled(true);
                sendNew.setText(getResources().getString(R.string.PCA_BUT_send_new));
            }
        };
        cTimer.start();


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a code of exactly four characters is submitted; any other length is ignored
                // without a message.
                if (codeInput.getText() != null
                        && !codeInput.getText().toString().equals("")
                        && codeInput.getText().length() == 4) {
                    String id = SharedVoid.getAndroidId(PinCodeActivity.this);
                    // The code goes first and the device id second; AttemptSendCode reads them at
                    // args[0] and args[1].
                    new AttemptSendCode().execute(codeInput.getText().toString(), id);
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

             }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once four characters are typed, the keyboard is hidden, but the code is only
                // sent when the send button is pressed.
                if (codeInput.getText() != null
                        && codeInput.getText().length() == 4) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);
                }

            }
        });

        sendNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = SharedVoid.getAndroidId(PinCodeActivity.this);
                new AttemptSendNew().execute(id, phone);
            }
        });


        // The first SMS is requested as soon as the screen opens, while the initial countdown is
        // already running.
        String id = SharedVoid.getAndroidId(PinCodeActivity.this);
        new AttemptSendNew().execute(id, phone);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The resend countdown stops with the screen.
        cTimer.cancel();
    }

    /**
     * Asks SendSms.php to send a code to the phone for this device, then acts on the result code
     * in the UI thread.
     */
    private class AttemptSendNew extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String id = args[0];
            String phone = args[1];


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("device", id));
            params.add(new BasicNameValuePair("phone", phone));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Main/SendSms.php", "POST", params);
            // return json
            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden as soon as any response or failure arrives, before the outcome is checked.
            progressBar.setVisibility(View.GONE);

            if (json != null) {
                Log.e("API", json.toString());

                try {

                    // The result field's name comes from the success_cod string resource. "1"
                    // means the SMS was sent, "2" closes the screen, and any other value shows the
                    // server's message field.
                    if (json.getString(getResources().getString(R.string.success_cod)).
                            equals("1")) {

                        // The button is disabled at once, before the first tick of the new timer
                        // arrives.
                        sendNew.setEnabled(false);
                        sendNew.setTextColor(getResources().getColor(R.color.gray));

                        // The new timer replaces the one held in cTimer, which is stopped first.
                        // Each tick disables the button again, and only onFinish enables it.
                        cTimer.cancel();
                        cTimer = new CountDownTimer(timeOut, 1000) {
                            public void onTick(long millisUntilFinished) {
                                int seconds = (int) (millisUntilFinished / 1000);
                                int minutes = seconds / 60;
                                seconds = seconds % 60;

                                sendNew.setEnabled(false);
                                sendNew.setTextColor(getResources().getColor(R.color.gray));

                                sendNew.setText(getResources().getString(R.string.PCA_BUT_send_new) + " " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            }

                            public void onFinish() {
                                sendNew.setTextColor(getResources().getColor(R.color.colorAccent));
                                sendNew.setEnabled(true);
                                sendNew.setText(getResources().getString(R.string.PCA_BUT_send_new));
                            }
                        };
                        cTimer.start();


                    } else if (json.getString(getResources().getString(R.string.success_cod)).
                            equals("2")) {
                        // "2" closes the screen without setting a result.
                        finish();
                    }
                    else {
                        Snackbar.make(send,
                                json.getString(getResources().getString(R.string.message)), Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(send,getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();

                }

            } else {
                // show error
                Snackbar.make(send,getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the entered code and device id to CheckSmsCod.php and reports the outcome to the
     * caller through the activity result.
     */
    private class AttemptSendCode extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // The device id is posted under the name "key" and the entered code under "cod".
            String id = args[1];
            String cod = args[0];


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("key", id));
            params.add(new BasicNameValuePair("cod", cod));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Main/CheckSmsCod.php", "POST", params);
            // return json
            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {
            progressBar.setVisibility(View.GONE);

            if (json != null) {
                Log.e("API", json.toString());

                try {

                    if (json.getString(getResources().getString(R.string.success_cod)).
                            equals("1")) {
                        // RESULT_OK tells a caller that started this screen for a result that the
                        // code was accepted. The "2" branch finishes with Android's default
                        // result, RESULT_CANCELED.
                        setResult(RESULT_OK);
                        finish();

                    }  else if (json.getString(getResources().getString(R.string.success_cod)).
                            equals("2")) {

                        finish();
                        }
                    else {
                        // When the server rejects the code, its message is shown and the screen
                        // stays open for another try.
                        Snackbar.make(send,
                                json.getString(getResources().getString(R.string.message)), Snackbar.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(send,getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();

                }

            } else {
                // show error
                Snackbar.make(send,getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
