/*
 * Reads the screen's title and list type from the intent, then posts the type, the stored session
 * key and the device id to the API's getList.php on a background task. The reply's list becomes
 * item models in one vertical section, which replaces whatever the section list held, and the
 * adapter is told to redraw. The progress bar goes away whatever the reply. A null reply or a JSON
 * error shows the ERROR_JSON snackbar, while a reply whose success code is not "1" leaves the list
 * empty with no message.
 */
package ru.taldatia.creditmaster2;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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

import ru.taldatia.creditmaster2.Adapters.SectionRecyclerViewAdapter;
import ru.taldatia.creditmaster2.Class.ItemModel;
import ru.taldatia.creditmaster2.Enum.RecyclerViewType;
import ru.taldatia.creditmaster2.Module.JSONParser;
import ru.taldatia.creditmaster2.Module.SectionModel;
import ru.taldatia.creditmaster2.Module.SharedVoid;

/**
 * List of entries for the intent's "type" (titled by "title"), e.g. the questionnaires of the
 * openAnketaList action. The server's items are shown as one vertical section; a tap starts the
 * screen of the item's action, e.g. openAnketa#type#description.
 */
public class ListActivity extends AppCompatActivity {
    JSONParser jsonParser = new JSONParser();
    SharedPreferences sharedPreferences;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * This is the list handed to the adapter when it is built; onPostExecute refills this same
     * object rather than assigning a new one.
     */
    ArrayList<SectionModel> sectionModelArrayList = new ArrayList<>();
    SectionRecyclerViewAdapter adapter;
    String TYPE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        // TYPE is null when the intent has no "type" extra; the form encoder then sends the "type"
        // name with no value.
        TYPE = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_list);

        sharedPreferences = getSharedPreferences("SETTINGS_S", MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.list_progress);

        recyclerView = findViewById(R.id.list_sections);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SectionRecyclerViewAdapter(this, sectionModelArrayList);
        recyclerView.setAdapter(adapter);

        // The device's ANDROID_ID goes to the server as the "id" parameter; when KEY_S is not
        // stored, an empty session is sent.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Arguments are read by position in doInBackground: type, session key, device id.
        new AttemptDownload().execute(TYPE, sharedPreferences.getString("KEY_S", ""), androidId);
    }

    private class AttemptDownload extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String type = args[0];
            String session = args[1];
            String id = args[2];

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("type", type));
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("id", id));

            // This runs off the main thread because makeHttpRequest blocks. It returns null on a
            // failed request, an empty body or a reply that is not a JSON object, and
            // onPostExecute treats that null as an error.
            return jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Main/getList.php",
                    "POST", params);
        }

        /**
         * Items have the shape of getMain's "main" entries and are built the same way: title,
         * background colour, drawable key and action.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // The bar is hidden first, so the spinner disappears on every outcome, including a
            // rejected reply.
            progressBar.setVisibility(View.GONE);

            if (json != null) {
                Log.e("API", json.toString());
                try {
                    // The name of the success key comes from the success_cod resource; a missing
                    // key throws JSONException and lands in the catch below.
                    String success = json.getString(getResources().getString(R.string.success_cod));
                    if (success.equals("1")) {
                        JSONArray array = json.getJSONArray("list");
                        ArrayList<ItemModel> itemModels = new ArrayList<>();
                        // An item missing its title, background, image or action throws and aborts
                        // the whole list, so nothing from a partly valid reply is shown. An empty
                        // array still yields one section with no items.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemObj = array.getJSONObject(i);
                            itemModels.add(new ItemModel(itemObj.getString("title"), "", itemObj.getString("background"),
                                    SharedVoid.getDrawable(ListActivity.this, itemObj.getString("image")), null, null, null,
                                    SharedVoid.getIntentFromAction(ListActivity.this, itemObj.getString("action")), null));
                        }
                        // Clearing first keeps exactly one section in the list.
                        sectionModelArrayList.clear();
                        // An empty label hides the section's show-all button.
                        sectionModelArrayList.add(new SectionModel("", itemModels, RecyclerViewType.LINEAR_VERTICAL, null));
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
