/*
 * Lets the user pick a loan amount and term with two seek bars and lists matching offers from the
 * server. Each bar copies its value into an edit field and a label while it moves. Releasing a bar
 * starts AttemptLogin with the session key stored under "KEY_S" and the current field text. One
 * request is also sent at creation with the fields' initial text. The task posts to
 * getLoanList.php, replaces the shared list with the "zaimeplace" entries and refreshes the
 * adapter. Tapping the filter text toggles the bottom sheet between collapsed and expanded.
 */
package ru.taldatia.creditmaster2;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.MfoRecyclerViewAdapter;
import ru.taldatia.creditmaster2.Class.MFOClass;
import ru.taldatia.creditmaster2.Module.JSONParser;

public class CalculatorActivity extends AppCompatActivity {
    EditText costED, daysCount;
    JSONParser jsonParser = new JSONParser();
    SharedPreferences sharedPreferences;
    ProgressBar progressBar;
    SeekBar seekBarCost, seekBarDays;
    /**
     * Shared with MfoRecyclerViewAdapter. Each successful response clears it and fills it again.
     */
    ArrayList<MFOClass> list = new ArrayList<>();
    MfoRecyclerViewAdapter adapter;
    BottomSheetBehavior behavior;

    RecyclerView recyclerView;

    // инициализация Firebase аналитики.
    private FirebaseAnalytics mFirebaseAnalytics;

    TextView filterCost, filterRange;
    CheckBox first0, promo, s18, prolongation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Подбор займа");
        setContentView(R.layout.activity_calculator);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The session key is read from this file with "" as the default, so a device with no
        // stored key sends an empty session.
        sharedPreferences = getSharedPreferences("SETTINGS_S", MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        filterRange = findViewById(R.id.textView53);
        filterCost = findViewById(R.id.textView54);

        seekBarCost = findViewById(R.id.seekBar2);
        progressBar = findViewById(R.id.progressBar);

        seekBarDays = findViewById(R.id.seekBar);
        costED = findViewById(R.id.editTextTextPersonName);
        daysCount = findViewById(R.id.editTextTextPersonName2);
        recyclerView = findViewById(R.id.listLoan);


        seekBarCost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // This runs for every step of a drag and only updates text. The request waits for
                // onStopTrackingTouch, so one drag sends one request.
                costED.setText(i+"");
                filterCost.setText("Сумма: " + i + " ₽");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            // The request reads the edit fields rather than the bar. They hold the value
            // onProgressChanged has just written.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Вызываю код для запуска метода над виджетом
                new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""),
                        costED.getText().toString(), daysCount.getText().toString());
            }
        });

        seekBarDays.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                daysCount.setText(i+"");
                filterRange.setText("Срок: " + i + " дней");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Вызываю код для запуска метода над виджетом
                new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""),
                        costED.getText().toString(), daysCount.getText().toString());
            }
        });


        Bundle bundle2 = new Bundle();
        bundle2.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, "loan");
        // Logged once for each creation of the activity, not for each search.
        mFirebaseAnalytics.logEvent("SEACH_LOAN", bundle2);

        // setUpRecyclerView looks up recyclerView again and sets its layout manager, so it runs
        // before the adapter is attached.
        setUpRecyclerView();
        adapter = new MfoRecyclerViewAdapter(this, list);
        recyclerView.setAdapter(adapter);

        // This first request uses whatever text the two fields hold from the layout, before either
        // bar has moved.
        new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""),
                costED.getText().toString(), daysCount.getText().toString());


        behavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));

        TextView textView = findViewById(R.id.filter_text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than collapsed, including dragging or settling, leads to
                // collapsing.
                if(behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

    }

    private void setUpRecyclerView() {
        recyclerView = findViewById(R.id.listLoan);
        // Item changes do not resize the RecyclerView, so a full refresh does not trigger a layout
        // pass of the parent.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * A new task is created on each bar release, and nothing here cancels an earlier one, so each
     * response in turn replaces the list.
     */
    private class AttemptLogin extends AsyncTask<String, String, JSONObject> {
        /**
         * The constructor runs on the creating UI thread, so the spinner shows as soon as a task
         * is built, before execute is called.
         */
        public AttemptLogin() {
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String session = args[0];
            String cost = args[1];
            String daysCount = args[2];

            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("session", session));
            param.add(new BasicNameValuePair("cost", cost));
            param.add(new BasicNameValuePair("days", daysCount));

            return jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Loan/getLoanList.php",
                    "POST", param);
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden on every result, including null, so it stays hidden even if another request
            // is still pending.
            progressBar.setVisibility(View.GONE);

            if (json != null) {
                Log.e("API", json.toString());
                try {
                    // The array is fetched before the list is cleared. A response without
                    // "zaimeplace" throws here and leaves the previous offers on screen.
                    JSONArray loansArray = json.getJSONArray("zaimeplace");
                    list.clear();

                    for (int i = 0; i < loansArray.length(); i++) {
                        JSONObject loans = loansArray.getJSONObject(i);
                        // Amount and term come from the edit fields at the moment the response
                        // arrives, not from the values sent. The text "5000" becomes 5000.0 for
                        // every row.
                        list.add(new MFOClass(loans.getString("companyId"), loans.getString("icon"),
                                loans.getString("name"), loans.getDouble("rating"), Double.parseDouble(costED.getText().toString()),
                                Double.parseDouble(daysCount.getText().toString()), loans.getDouble("percent"), loans.getString("link")));
                    }

                    adapter.notifyDataSetChanged();
                } catch (JSONException | NumberFormatException e) {
                    // A bad entry, or an amount or term field that no longer holds a number, ends
                    // the list at the offers read so far.
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    adapter.notifyDataSetChanged();
                    Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON),Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
