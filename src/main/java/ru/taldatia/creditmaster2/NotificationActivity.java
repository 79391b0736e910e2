/*
 * Fetches the device's notifications from the server and shows them in a list, with each calendar
 * date printed only once. onCreate sets up the toolbar and the RecyclerView, whose adapter is
 * backed by notificationList, then starts AttemptLogin with the stored session key and the Android
 * ID. AttemptLogin posts both to getNotificationList.php in the background. On the UI thread it
 * rebuilds notificationList from the "notificationsArray" field and notifies the adapter. A null
 * response or malformed JSON shows the ERROR_JSON snackbar.
 */
package ru.taldatia.creditmaster2;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.NotificationRecycleViewAdapter;
import ru.taldatia.creditmaster2.Class.NotificationClass;
import ru.taldatia.creditmaster2.Module.JSONParser;
import ru.taldatia.creditmaster2.Module.SharedVoid;

public class NotificationActivity extends AppCompatActivity {

    RecyclerView notificationView;

    NotificationRecycleViewAdapter adapter;

    JSONParser jsonParser = new JSONParser();

    /**
     * Shared by the adapter and AttemptLogin; the adapter reads it, and onPostExecute refills it
     * in place, so the adapter keeps the same list object.
     */
    ArrayList<NotificationClass> notificationList = new ArrayList<>();

    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Уведомления");
        setContentView(R.layout.activity_notification);

        sharedPreferences = getSharedPreferences("SETTINGS_S", MODE_PRIVATE);

        // Toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar5);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        notificationView = findViewById(R.id.notification);

        adapter = new NotificationRecycleViewAdapter(NotificationActivity.this, notificationList);
        notificationView.setLayoutManager(new LinearLayoutManager(this));
        notificationView.setItemAnimator(new DefaultItemAnimator());
        notificationView.setAdapter(adapter);

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // If no session has been stored, "KEY_S" falls back to an empty string, which is still
        // sent.
        new NotificationActivity.AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""), androidId);

    }

    private class AttemptLogin extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String session = args[0];
            String id = args[1];


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("id", id));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Notification/getNotificationList.php", "POST", params);
            // return json
            return json;

        }


        @Override
        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                Log.e("API", json.toString());

                try {
                    // Clearing first makes the list hold only the entries from this response.
                    notificationList.clear();
                    JSONArray jsonArray = json.getJSONArray("notificationsArray");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);

                        // Parses the leading "yyyy-MM-dd HH:mm" part of dateCreate, which is then
                        // reformatted as a long Russian date with the time dropped.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date date = null;

                        try {
                            date = format.parse(j.getString("dateCreate"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String dateCreateReplace = DateFormat.getDateInstance(DateFormat.LONG, new Locale("ru")).format(date);

                        // Each earlier entry is checked, not just the previous one, so the date
                        // appears only on the first notification of each day. For three
                        // notifications on the same day, the first keeps the formatted date and
                        // the second and third get "". Blanked entries hold "", so they never
                        // match a real date.
                        for (NotificationClass o: notificationList) {
                            if (dateCreateReplace.equals(o.getDate())) {
                                dateCreateReplace = "";
                                break;
                            }
                        }

                        // The icon name and action string are turned into a drawable and an Intent
                        // by SharedVoid before they are stored in the item.
                        notificationList.add(new NotificationClass(j.getString("id"),
                                SharedVoid.getDrawable(NotificationActivity.this, j.getString("icon")),
                                dateCreateReplace,
                                j.getString("title"), j.getString("message"),SharedVoid.getIntentFromAction(NotificationActivity.this, j.getString("action"))));
                    }

                        // A single notify after the loop redraws the list once rather than once
                        // per item.
                        adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(notificationView,getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();
                }

            } else {
                // show error
                Snackbar.make(notificationView,getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();

            }
        }
    }



}
