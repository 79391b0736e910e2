/*
 * Shows the server's verdict on a filled-in questionnaire together with the products it offers.
 * onCreate opens a blocking progress dialog, binds the list field to an AnswerAdapter in the
 * RecyclerView, and starts AttemptProgressAnketa with the device id and the "answers" and "type"
 * intent extras. The task posts these to checkResult.php off the main thread. Its onPostExecute
 * then runs on the UI thread: it shows the title, description and history text in an
 * AnketaAnswerManager dialog, appends each entry of "productList" to the shared list and refreshes
 * the adapter.
 */
package ru.taldatia.creditmaster2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.AnswerAdapter;
import ru.taldatia.creditmaster2.Class.AnswerProductList;
import ru.taldatia.creditmaster2.Module.AnketaAnswerManager;
import ru.taldatia.creditmaster2.Module.JSONParser;
import ru.taldatia.creditmaster2.Module.ProgressDialogAds;
import ru.taldatia.creditmaster2.Module.SharedVoid;

public class AnketaAnswerActivity extends AppCompatActivity {
    JSONParser jsonParser = new JSONParser();
    ProgressDialogAds progressDialog;
    /**
     * The adapter receives this same list object, so rows appended in onPostExecute appear once
     * notifyDataSetChanged is called.
     */
    List<AnswerProductList> list = new ArrayList<>();
    AnswerAdapter adapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Ответ по анкете");
        setContentView(R.layout.activity_anketa_answer);

        // The dialog cannot be cancelled. It is dismissed when the response arrives; anything but
        // "susses" equal to "1" then shows the connection error.
        progressDialog = new ProgressDialogAds(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle("Анализируем ответы");
        progressDialog.setMessage("Ищем идеальный вариант для вашей ситуации. Ответ придет через пару секунд. Подождите пожалуйста");
        progressDialog.show();

        recyclerView = findViewById(R.id.productList);
        adapter = new AnswerAdapter(list, this);


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar8);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String deviceID = SharedVoid.getAndroidId(this);
        // The argument order here must match the indices read in doInBackground: device id, then
        // answers, then type. getStringExtra yields null for an extra the intent does not carry.
        new AttemptProgressAnketa().execute(deviceID, getIntent().getStringExtra("answers"), getIntent().getStringExtra("type"));
    }

    private class AttemptProgressAnketa extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String deviceID = args[0];
            String question = args[1];
            String type = args[2];

            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("device", deviceID));
            param.add(new BasicNameValuePair("answer", question));
            param.add(new BasicNameValuePair("type", type));

            // The returned object is handed to onPostExecute on the UI thread, which treats a null
            // result as a connection failure.
            return jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Anketa/checkResult.php", "POST", param);
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed before the response is inspected, so it closes on success,
            // on failure and on a null result alike.
            progressDialog.dismiss();
            if (json != null) {
                Log.e("API", json.toString());
                try {
                    if(json.getString("susses").equals("1")) {
                        final AnketaAnswerManager manager = new AnketaAnswerManager(AnketaAnswerActivity.this);
                        manager.setCancelable(true);
                        manager.setTitle(json.getString("title"));
                        manager.setMessage(json.getString("description"));
                        manager.setMessageTwo(json.getString("historyInfo"));
                        // Pressing the offers button only closes the dialog, which uncovers the
                        // product list filled in below.
                        manager.setOnClickButton(new AnketaAnswerManager.OnClickButton() {
                            @Override
                            public void viewOffers() {
                                manager.dismiss();
                            }
                        });
                        manager.show();

                        JSONArray json2 = json.getJSONArray("productList");
                        for(int i = 0;i < json2.length(); i++) {
                            JSONObject json3 = json2.getJSONObject(i);
                            // The type becomes the row's head only for the first product of that
                            // type. Each later product whose type matches an earlier head gets an
                            // empty head, so types "card", "card", "loan" give heads "card", "",
                            // "loan".
                            String type = json3.getString("type");

                            for (AnswerProductList obj : list) {
                                if (type.equals(obj.getHead())) {
                                    type = "";
                                    break;
                                }
                            }

                            // Rows are appended, not replacing earlier ones, because the task runs
                            // once per activity and the list starts empty.
                            list.add(new AnswerProductList(json3.getString("name"), json3.getString("image"),"continue",json3.getString("id"), type, json3.getString("rating")));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    // The offers read before the bad entry stay listed.
                    adapter.notifyDataSetChanged();
                    Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
