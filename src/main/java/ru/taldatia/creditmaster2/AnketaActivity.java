/*
 * Runs a questionnaire whose questions come from the server. onCreate sets up a pager with swiping
 * turned off and starts AttemptLogin, whose reply fills the shared list of AnketaClass items,
 * appends a closing "last" item and refreshes the adapter. The adapter's SelectAnswer callbacks
 * store each answer in that list and move the pager on, either directly or after PinCodeActivity
 * returns through onActivityResult. On the closing page the start button either sends all
 * key/answer pairs to the intent the server named, or opens a signature dialog. In that dialog an
 * SMS code is requested (AttemptSendCode) and checked (AttemptCheckCod) before the answers go to
 * AnketaAnswerActivity. The countdown timer cTimer is shared by the dialog, the SMS task and
 * onDestroy.
 */
package ru.taldatia.creditmaster2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.AnketaViewPagerAdapter;
import ru.taldatia.creditmaster2.Class.AnketaAnswerArray;
import ru.taldatia.creditmaster2.Class.AnketaClass;
import ru.taldatia.creditmaster2.Module.JSONParser;
import ru.taldatia.creditmaster2.Module.SharedVoid;
import ru.taldatia.creditmaster2.View.FCViewPager;

public class AnketaActivity extends AppCompatActivity {

    /**
     * Swiping is switched off in onCreate, so pages change only through setCurrentItem calls in
     * the answer callbacks and onActivityResult.
     */
    FCViewPager viewPager;
    TabLayout tabLayout;
    Button next,start;
    AnketaViewPagerAdapter adapter;
    Animation btnAnim;
    /**
     * Index of the page on screen; each step first copies it from the pager and then increments
     * it.
     */
    int position = 0;
    JSONParser jsonParser = new JSONParser();
    /**
     * Destination for the direct send from the start button, built from the reply's "nextAction";
     * it stays null until AttemptLogin gets a successful reply.
     */
    Intent intent;
    /**
     * One list instance is shared with the adapter, filled by AttemptLogin and read by both send
     * paths; its final element is the closing "last" item.
     */
    final List<AnketaClass> list = new ArrayList<>();
    SharedPreferences sharedPreferences;
    String TYPE;
    /**
     * Copied from the reply's "needSignature": true lets the start button send at once, false
     * makes it open the signature dialog instead.
     */
    boolean userValid = false;
    /**
     * 3 × 60000 = 180000 ms, so resending an SMS code is offered again after three minutes.
     */
    int timeOut = 3*60000;
    /**
     * Replaced by a new timer on every showDialog call and null until the first one, which is why
     * onDestroy checks it before cancelling.
     */
    CountDownTimer cTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anketa);
        // The questionnaire type from the caller is sent to the server by AttemptLogin and
        // forwarded with the answers on either send path.
        TYPE = getIntent().getStringExtra("type");
        String Description = getIntent().getStringExtra("description");
        // An empty description skips the info dialog; its only button just closes it.
        if(!Description.equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Описание")
                    .setMessage(Description)
                    .setPositiveButton("Понятно", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.create();
            builder.show();
        }

        sharedPreferences = getSharedPreferences("SETTINGS_S", Context.MODE_PRIVATE);
        viewPager = (FCViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        next = (Button) findViewById(R.id.button);
        start = (Button) findViewById(R.id.button2);

        btnAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.button_animation);

        // The adapter gets the same list object, so the items AttemptLogin adds later appear once
        // notifyDataSetChanged is called.
        adapter = new AnketaViewPagerAdapter(this,
                list);

        adapter.setOnSelectAnswer(new AnketaViewPagerAdapter.SelectAnswer() {
            @Override
            public void Select(int method,String result) {
                // The answer is stored at index method only when the pager could still advance.
                // With four questions plus the closing item (size 5), answering page 3 moves to
                // page 4, which equals size-1, so loadLastScreen runs.
                AnketaActivity.this.position = viewPager.getCurrentItem();
                if (position < list.size()) {
                    position++;
                    viewPager.setCurrentItem(position);
                    list.get(method).setSelectAnswer(result);
                }

                if (position == list.size()-1) {
                    loadLastScreen();
                }
            }

            @Override
            public void Accept(int method, String phoneString, String autograph) {
                // The signature is stored as the answer before the PIN screen opens; moving on
                // waits for onActivityResult with request code 1.
                list.get(method).setSelectAnswer(autograph);
                startActivityForResult(new Intent(AnketaActivity.this,
                        PinCodeActivity.class)
                        .putExtra("phone",phoneString),1);
            }
        });

        viewPager.setAdapter(adapter);


        tabLayout.setupWithViewPager(viewPager);
        // Tabs and the next button stay hidden for the whole flow; the only visible control at the
        // end is the start button, which loadLastScreen reveals.
        tabLayout.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        viewPager.setEnableSwipe(false);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userValid){
                    // Each entry is {"key","answer"} in list order, the closing item included; a
                    // JSONException stops the loop and keeps the entries added before it.
                    JSONArray jsonArray = new JSONArray();
                    try {
                        for(AnketaClass anketaClass:list){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key",anketaClass.getKey());
                            jsonObject.put("answer",anketaClass.getSelectAnswer());
                            jsonArray.put(jsonObject);
                        }
                    } catch (JSONException e) {}
                    Log.e("JSON_ANSWER",jsonArray.length()+" answers");
                    startActivity(intent
                            .putExtra("type",TYPE)
                            .putExtra("answers",
                                    jsonArray.toString()));
                    // Finishing removes the questionnaire from the back stack once the answers are
                    // passed on.
                    finish();
                }
                else {
                    showDialog();
                }

            }
        });

        // Argument order is device id then type, matching args[0] and args[1] in AttemptLogin.
        new AttemptLogin().execute(SharedVoid.getAndroidId(this),TYPE);
    }


    /**
     * Called when the pager reaches index list.size()-1, the closing item, from either the answer
     * callback or onActivityResult.
     */
    private void loadLastScreen() {
        tabLayout.setVisibility(View.INVISIBLE);
        next.setVisibility(View.INVISIBLE);
        start.setVisibility(View.VISIBLE);
        start.setAnimation(btnAnim);

    }

    // Signature dialog: phone confirmation by SMS code, then name and consent
    private void showDialog(){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(AnketaActivity.this);
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_signature, viewGroup, false);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final Button done = (Button)dialogView.findViewById(R.id.button25);
        final TextInputEditText name = (TextInputEditText)dialogView.findViewById(R.id.nameUser);
        final TextInputEditText sname = (TextInputEditText)dialogView.findViewById(R.id.soname);
        CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.checkBox6);
        // Html.fromHtml turns the consent label into text with a link, and the movement method set
        // next makes that link respond to taps.
        checkBox.setText(Html.fromHtml("Я согласен c<a href='http://lender.example/%D0%A1%D0%BE%D0%B3%D0%BB%D0%B0%D1%81%D0%B8%D0%B5%20%D0%BD%D0%B0%20%D0%BE%D0%B1%D1%80%D0%B0%D0%B1%D0%BE%D1%82%D0%BA%D1%83%20%D0%BF%D0%B5%D1%80%D1%81%D0%BE%D0%BD%D0%B0%D0%BB%D1%8C%D0%BD%D1%8B%D1%85%20%D0%B4%D0%B0%D0%BD%D0%BD%D1%8B%D1%85.pdf' > условиями обработки персональных данных</a>"));
        checkBox.setMovementMethod(LinkMovementMethod.getInstance());

        // The dialog cannot be closed by back or an outside tap. The image view below is the only
        // way to dismiss it, and it stops the resend countdown with it.
        alertDialog.setCancelable(false);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.imageView6);
        final MaskedEditText phoneText = (MaskedEditText)dialogView.findViewById(R.id.phone_LIA);
        final Button sendTime = (Button)dialogView.findViewById(R.id.button12);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cTimer.cancel();
                alertDialog.dismiss();
            }
        });

        // Ticks once a second for timeOut milliseconds; the resend button shows the remaining time
        // and stays disabled until onFinish.
        cTimer = new CountDownTimer(timeOut, 1000) {
            public void onTick(long millisUntilFinished) {
                // Minutes and seconds come from the remaining milliseconds: 125000 gives
                // 125000/60000 = 2, shown as "02", and (125000 % 60000)/1000 = 5, so the label
                // ends in "02:05".
                String v = String.format("%02d", millisUntilFinished/60000);
                int va = (int)(millisUntilFinished % 60000)/1000;
                sendTime.setText(getResources().getString(R.string.PCA_BUT_send_new)+" "+v+":" + String.format("%02d",va));
            }

            // Also called directly by AttemptSendCode when no SMS was sent, which enables resend
            // without waiting.
            public void onFinish() {
                sendTime.setTextColor(getResources().getColor(R.color.colorAccent));
                sendTime.setEnabled(true);
                sendTime.setText(getResources().getString(R.string.PCA_BUT_send_new));
            }
        };

        final EditText inputCode = (EditText)dialogView.findViewById(R.id.textInput);
        final LinearLayout linearLayout = (LinearLayout)dialogView.findViewById(R.id.inputCode);
        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Raw text holds only the typed digits without the mask; every edit that leaves
                // exactly 10 digits hides the keyboard, requests a code and disables resend.
                if(phoneText.getRawText().length()==10){
                    InputMethodManager imm =
                            (InputMethodManager)

                                    getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(phoneText.getWindowToken(), 0);
                    new AttemptSendCode(inputCode,linearLayout).execute(phoneText.getRawText());
                    sendTime.setEnabled(false);
                }
            }
        });
        sendTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual resend for the same number; the button is disabled again until the timer
                // finishes or the send fails.
                new AttemptSendCode(inputCode,linearLayout).execute(phoneText.getRawText());
                sendTime.setEnabled(false);
            }
        });


        inputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    // A fourth character starts the check. The code row is hidden and the phone
                    // field locked until the reply re-enables them or reveals the done button.
                    if (inputCode.getText()!=null&&inputCode.getText().length() == 4) {
                        InputMethodManager imm =
                                (InputMethodManager)

                                        getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.hideSoftInputFromWindow(inputCode.getWindowToken(), 0);
                        linearLayout.setVisibility(View.GONE);

                        phoneText.setEnabled(false);
                        // The reply is handled when it comes, so the screen does not wait on the
                        // network. Argument order must match AttemptCheckCod: device id, phone,
                        // code, surname, name.
                        new AttemptCheckCod() {
                            @Override
                            protected void onPostExecute(JSONObject jsonObject) {
                                if (jsonObject == null) {
                                    jsonObject = new JSONObject(); // no reply: handled as one without a result
                                }
                                try {
                                    Log.e("EROR",jsonObject.toString());
                                    // "errorCod" shows a toast and resets the inputs. Any other
                                    // result value reveals the done button. A reply without
                                    // "result", including the empty object used for no reply,
                                    // throws JSONException and takes the ERROR_JSON path.
                                    if(jsonObject.getString("result").equals("errorCod")){
                                        Toast.makeText(AnketaActivity.this,"Ошибка в коде",Toast.LENGTH_SHORT).show();
                                    }else{
                                        done.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("AccountManager", e.toString());
                                    Toast.makeText(AnketaActivity.this,getResources().getString(R.string.ERROR_JSON),Toast.LENGTH_SHORT).show();
                                }
                                // A wrong code or a failed check opens the code row and the phone
                                // again for another try.
                                inputCode.setText("");
                                linearLayout.setVisibility(View.VISIBLE);
                                phoneText.setEnabled(true);
                            }
                        }.execute(
                                SharedVoid.getAndroidId(AnketaActivity.this),
                                phoneText.getRawText(),
                                inputCode.getText().toString(),
                                sname.getText().toString(),
                                name.getText().toString());

                    }


            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a checked consent box plus a non-empty name and surname let the answers go
                // on; this path always targets AnketaAnswerActivity, not the server-chosen intent.
                if(checkBox.isChecked()&&!name.getText().toString().equals("")&&!sname.getText().toString().equals("")){
                    JSONArray jsonArray = new JSONArray();
                    try {
                        for(AnketaClass anketaClass:list){
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("key",anketaClass.getKey());
                            jsonObject.put("answer",anketaClass.getSelectAnswer());
                            jsonArray.put(jsonObject);
                        }
                    } catch (JSONException e) {}

                    Log.e("JSON_ANSWER",jsonArray.length()+" answers");

                    startActivity(new Intent(AnketaActivity.this,
                            AnketaAnswerActivity.class)
                            .putExtra("type",TYPE)
                            .putExtra("answers",jsonArray.toString()));
                    finish();
                }
                else {
                    // Each missing item gets its own error, so all of them can be shown after a
                    // single tap.
                    if(!checkBox.isChecked()){
                            checkBox.setError("Требуется согласие!");
                    }

                    if(name.getText().toString().equals("")){
                        name.setError("Укажите ваше имя!");
                    }

                    if(sname.getText().toString().equals("")){
                        sname.setError("Укажите фамилию!");
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The resend countdown of a signature dialog still open stops with the screen.
        if (cTimer != null) {
            cTimer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the PIN screen started in Accept. The
        // answer was already stored there, so this only advances.
        if(requestCode==1){
            // Success repeats the same stepping as Select, ending on loadLastScreen at the closing
            // item; any other result only shows a toast and stays on the page.
            if(resultCode==RESULT_OK){
                Toast.makeText(this, "Успешная подпись", Toast.LENGTH_SHORT).show();
                position = viewPager.getCurrentItem();
                if (position < list.size()) {
                    position++;
                    viewPager.setCurrentItem(position);
                    }
                if (position == list.size() - 1) {
                     loadLastScreen();
                }
            }
            else {
                Toast.makeText(this, "Ошибка", Toast.LENGTH_SHORT).show();
            }

        }
    }



    /**
     * Has no onPostExecute of its own; the only caller supplies one in an anonymous subclass to
     * act on the server's "result".
     */
    private class AttemptCheckCod extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Positions are fixed: device id, phone, code, surname, name.
            String android_id = args[0];
            String phone = args[1];
            String cod = args[2];
            String fm = args[3];
            String name = args[4];
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("phone",phone));
            params.add(new BasicNameValuePair("id_android", android_id));
            params.add(new BasicNameValuePair("cod",cod));
            params.add(new BasicNameValuePair("soname",fm));
            params.add(new BasicNameValuePair("name",name));
            // The base address comes from the TITLE_URL string resource, and the request goes to
            // /Main/CheckCod.php on it.
            return jsonParser.makeHttpRequest(getResources()
                    .getString(R.string.TITLE_URL)
                    +"/Main/CheckCod.php", "POST", params);
        }
    }


    /**
     * Keeps the code field and its row so that a successful send can reveal and focus them after
     * the request.
     */
    private class AttemptSendCode extends AsyncTask<String, String, JSONObject> {

        private EditText editText;
        private LinearLayout linearLayout;

        public AttemptSendCode(EditText editText,LinearLayout linearLayout){
            this.editText = editText;
            this.linearLayout = linearLayout;


        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String phone = args[0];

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("phone",phone));
            // Posts only the phone digits to /Main/SendSms.php under the TITLE_URL base.
            return jsonParser.makeHttpRequest(getResources()
                    .getString(R.string.TITLE_URL)
                    +"/Main/SendSms.php", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            Log.e("API",String.valueOf(json));
            if (json != null) {
                try {
                    // Only "smsSend":"OK" shows the code row, focuses it, opens the keyboard and
                    // starts the countdown afresh. Any other reply changes nothing else.
                    if (json.getString("smsSend").equals("OK")) {
                        linearLayout.setVisibility(View.VISIBLE);
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        // Cancelling before starting makes the countdown start again from the full
                        // three minutes, even if a previous one was still running.
                        cTimer.cancel();
                        cTimer.start();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API",e.toString());
                }
            }
            // No SMS went out, so there is no countdown to wait for: resend is offered at once.
            cTimer.onFinish();
        }
    }

     /**
      * Loads the questions for this type and device from /Anketa/getFildAnketa.php and turns them
      * into the shared list.
      */
     private class AttemptLogin extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String type = args[1];
            String android_id = args[0];
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("type",type));
            params.add(new BasicNameValuePair("device_id", android_id));

            return jsonParser.makeHttpRequest(getResources()
                    .getString(R.string.TITLE_URL)
                    +"/Anketa/getFildAnketa.php", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                Log.e("anketa_json",json.toString());
                try {
                    // The success flag's key comes from the success_cod string resource; any value
                    // other than "1" leaves the list empty and shows nothing.
                    if (json.getString(getResources().getString(R.string.success_cod)).equals("1")) {
                        // Each element of "filds" carries key, title, image, type and an "answer"
                        // field. That field is itself a JSON array stored as a string, which is
                        // why it is parsed again with new JSONArray.
                        JSONArray jsonArray = json.getJSONArray("filds");
                        intent = SharedVoid.getIntentFromAction(AnketaActivity.this,json.getString("nextAction"));
                        for(int i = 0;i<jsonArray.length();i++){
                             JSONObject object = jsonArray.getJSONObject(i);
                             JSONArray ar = new JSONArray(object.getString("answer"));
                             List<AnketaAnswerArray> anketaAnswerArrays = new ArrayList<>();
                             for(int i2 = 0;i2<ar.length();i2++){
                                 JSONObject objectAnswer = ar.getJSONObject(i2);
                                 Log.e("answer",objectAnswer.getString("text"));
                                 // "text" and "key" are required for each answer. "type", "is_end"
                                 // and "mandatory" are optional, and a true "is_end" also requires
                                 // an "action", which is turned into an intent.
                                 AnketaAnswerArray anketaAnswerArray = new AnketaAnswerArray(objectAnswer.getString("text"),objectAnswer.getString("key"));
                                 if(objectAnswer.has("type")){
                                    anketaAnswerArray.setType(objectAnswer.getString("type"));
                                 }

                                 if(objectAnswer.has("is_end")){
                                     anketaAnswerArray.setEnd(objectAnswer.getBoolean("is_end"));
                                     if(objectAnswer.getBoolean("is_end")){
                                         anketaAnswerArray.setAction(SharedVoid.getIntentFromAction(AnketaActivity.this,objectAnswer.getString("action")));
                                     }
                                 }

                                 if(objectAnswer.has("mandatory")){
                                     anketaAnswerArray.setMandatory(objectAnswer.getBoolean("mandatory"));
                                 }
                                 anketaAnswerArrays.add(anketaAnswerArray);
                             }
                             // Reassigned on every pass, so the flag is read once per question; an
                             // empty "filds" array leaves userValid false.
                             userValid =  json.getBoolean("needSignature");
                            list.add(new AnketaClass(object.getString("key"),
                                    object.getString("title"),
                                    anketaAnswerArrays,
                                    SharedVoid.getDrawable(AnketaActivity.this,object.getString("image")),
                                    null,
                                    object.getString("type")));

                        }

                        // Appended after all questions, so it sits at index list.size()-1, the
                        // value both stepping paths compare against.
                        list.add(new AnketaClass("last",
                                "Последний шаг....",
                                null,
                                null,
                                null,"last"));

                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(next,getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();
                }
            }else {
                // A null reply gets the same snackbar as a malformed one.
                Snackbar.make(next,getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();
            }
        }
    }


}
