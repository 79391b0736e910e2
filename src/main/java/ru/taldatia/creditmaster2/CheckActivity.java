/*
 * Searches companies by name. Pressing the keyboard's search action hides the keyboard, shows a
 * spinner, and starts AttemptDownload with the stored session key, the device's ANDROID_ID and the
 * query text. The task posts these to findCompany.php. Its onPostExecute replaces the shared list
 * with the "result" entries and refreshes the ListView through CheckAdapter. A "no data" card
 * appears when a non-empty query returns nothing. A banner ad is requested once in onCreate.
 */
package ru.taldatia.creditmaster2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.CheckAdapter;
import ru.taldatia.creditmaster2.Class.CheckClass;
import ru.taldatia.creditmaster2.Module.JSONParser;

public class CheckActivity extends AppCompatActivity {
    JSONParser jsonParser = new JSONParser();
    SharedPreferences sharedPreferences;
    CheckAdapter adapter;
    EditText findMFO;
    ProgressBar progressBar;
    List<CheckClass> list = new ArrayList<>();
    ListView listView;
    CardView noDataCompany;

    // Yandex ad
    private static final String blockId = "YOUR_YANDEX_BLOCK_ID";
    private AdView yandexAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);

        sharedPreferences = getSharedPreferences("SETTINGS_S", MODE_PRIVATE);
        yandexAds = findViewById(R.id.ad_view);
        yandexAds.setBlockId(blockId);
        // The banner is a fixed 320x50 size and is loaded once, when the activity is created.
        yandexAds.setAdSize(AdSize.BANNER_320x50);
        AdRequest adRequest = new AdRequest.Builder().build();
        yandexAds.loadAd(adRequest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar4);

        noDataCompany = findViewById(R.id.noDataCompany);
        // The card starts hidden and is shown only by a search that returns no rows for a
        // non-empty query.
        noDataCompany.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findMFO = findViewById(R.id.editTextTextPersonName3);
        progressBar = findViewById(R.id.progressBar4);
        findMFO.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a request. Returning false for other actions
                // leaves them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();

                    return true;
                }
                return false;
            }
        });

        listView = findViewById(R.id.listAnswer);
        adapter = new CheckAdapter(this, list);
        listView.setAdapter(adapter);
    }

    void startSearch() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);// hide

        progressBar.setVisibility(View.VISIBLE);
        // The device id is read from the system settings each time, not from the preferences used
        // for the session key.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new AttemptDownload().execute(sharedPreferences.getString("KEY_S", ""), android_id, findMFO.getText().toString());
        // Each new search hides the card. onPostExecute decides again whether to show it once the
        // response arrives.
        noDataCompany.setVisibility(View.GONE);
    }


    private class AttemptDownload extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            String session = args[0];
            String deviceID = args[1];
            String query = args[2];

            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("session", session));
            param.add(new BasicNameValuePair("android_id", deviceID));
            param.add(new BasicNameValuePair("query", query));
            return jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Company/findCompany.php",
                    "POST", param);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBar.setVisibility(View.GONE);

            if (json != null) {
                Log.e("API", json.toString());
                try {
                    JSONArray array = json.getJSONArray("result");

                    // The list is cleared only after "result" is found. A response without that
                    // array leaves the earlier matches in place.
                    list.clear();

                    for(int i = 0; i < array.length(); i++) {
                        JSONObject json_download = array.getJSONObject(i);

                        list.add(new CheckClass(json_download.getString("id"), json_download.getString("name"),
                                json_download.getString("message"), json_download.getString("type")));
                    }

                    adapter.notifyDataSetChanged();

                    // Query "abc" with an empty array shows the card. An empty query with an empty
                    // array keeps it hidden.
                    if (list.size() == 0 && !findMFO.getText().toString().equals("")) {
                        noDataCompany.setVisibility(View.VISIBLE);
                    } else {
                        noDataCompany.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    // The companies read before the bad entry stay listed.
                    adapter.notifyDataSetChanged();
                    // The snackbar is anchored to the spinner view, since this screen keeps no
                    // reference to a RecyclerView.
                    Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
