/*
 * Lists the offers of one product type, taken from the "type" intent extra, and filters them by
 * amount, term and checkbox options that the server supplies. Two seek bars copy their progress
 * into edit fields and labels. onCreate sends one request with no options, and the find button
 * sends the current amount, term and checked option codes. Each AttemptLogin POSTs to
 * getProductList.php, and its onPostExecute rebuilds both the offer list shared with the adapter
 * and the checkboxes in the bottom sheet. For the type "Работа" the amount and term header is
 * hidden and the options are titled as positions.
 */
package ru.taldatia.creditmaster2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.ProductSelectRecycleViewAdapter;
import ru.taldatia.creditmaster2.Class.CompanyProductClass;
import ru.taldatia.creditmaster2.Module.JSONParser;

public class ProductSelectActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    BottomSheetBehavior behavior;
    LinearLayout linearLayout;
    ProductSelectRecycleViewAdapter adapter;
    TextView filter_text;
    TextView filterRange, filterCost;
    SeekBar seekBarCost, seekBarDays;
    /**
     * Set once in onCreate and read both on the worker thread in doInBackground and in
     * onPostExecute; the intent extra must be present, since a switch on a null String throws
     * NullPointerException.
     */
    String TYPE = "";
    JSONParser jsonParser = new JSONParser();
    ProgressBar progressBar;
    Button find;
    EditText costED, daysCount;
    SharedPreferences sharedPreferences;
    /**
     * The adapter holds this same list; onPostExecute clears and refills it in place.
     */
    ArrayList<CompanyProductClass> list = new ArrayList<>();
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView optionsTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitle(title);
        TYPE = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_product_select);
        CardView header = findViewById(R.id.header);
        LinearLayout mainSelect = findViewById(R.id.mainSelect);

        optionsTitle = findViewById(R.id.optionsTitle);

        // Only "Работа" gets special handling; every other type keeps the full header and the
        // default options title.
        switch (TYPE){
            case "Работа":
                header.setVisibility(View.GONE);
                mainSelect.setVisibility(View.GONE);
                optionsTitle.setText("Должности");
                break;
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ProductSelectActivity.this);

        sharedPreferences = getSharedPreferences("SETTINGS_S", Context.MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because a toolbar was just installed with
        // setSupportActionBar.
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
        linearLayout = findViewById(R.id.options);

        // Progress is copied into costED, whose text is what the requests send, so moving the bar
        // replaces anything typed into the field.
        seekBarCost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                costED.setText("" + progress);
                filterCost.setText("Сумма: " + progress + " ₽");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarDays.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                daysCount.setText("" + progress);
                filterRange.setText("Срок: "+ progress + " дней");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The event is logged with list name "loan" on every creation, whatever TYPE is.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, "loan");
        mFirebaseAnalytics.logEvent("SEACH_LOAN", bundle);

        setUpRecyclerView();

        // The adapter starts with the field values from the layout; the find handler updates them
        // with setCost and setDay before each new search.
        adapter = new ProductSelectRecycleViewAdapter(ProductSelectActivity.this, list, daysCount.getText().toString(), costED.getText().toString());
        recyclerView.setAdapter(adapter);

        // The first request sends "[]" as the option list, so no filter codes apply until the user
        // searches.
        new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""), costED.getText().toString(), daysCount.getText().toString(), "[]");

        behavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));

        filter_text = findViewById(R.id.filter_text);
        // The filter toggle stays disabled until a response arrives, and onPostExecute enables it
        // once options can exist.
        filter_text.setEnabled(false);
        filter_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than collapsed, such as expanded or settling, is treated as open
                // and collapses the sheet.
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED){
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }else {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        find = findViewById(R.id.button20);
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                // collect the codes of all checked filters
                JSONArray objectArray = new JSONArray();
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    // The cast holds because onPostExecute fills this layout only with checkboxes
                    // from addParameter, whose tags are the option codes.
                    CheckBox checkBox = (CheckBox) linearLayout.getChildAt(i);
                    if (checkBox.isChecked()){
                        objectArray.put(checkBox.getTag());
                    }
                }
                // The adapter gets the new amount and term before the request starts, so items
                // bound from now on use them.
                adapter.setCost(costED.getText().toString());
                adapter.setDay(daysCount.getText().toString());

                // The argument order must match doInBackground: session key, amount, term, then
                // the JSON array of codes.
                new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""), costED.getText().toString(), daysCount.getText().toString(), objectArray.toString());
            }
        });
    }

    private void setUpRecyclerView(){
        recyclerView = findViewById(R.id.listLoan);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions,
        // so it can skip remeasuring itself on updates.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
    }

    private class AttemptLogin extends AsyncTask<String, String, JSONObject> {

        /**
         * The constructor runs on the thread that creates the task, the main thread here, so the
         * spinner shows before execute is even called.
         */
        public AttemptLogin() {
            super();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String SESSION = params[0];
            String COST = params[1];
            String DAYS = params[2];
            String JSON = params[3];

            ArrayList<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("session", SESSION));
            pairs.add(new BasicNameValuePair("cost", COST));
            pairs.add(new BasicNameValuePair("days", DAYS));
            // The type comes from the activity field rather than the params, so it is the same for
            // every request from this screen.
            pairs.add(new BasicNameValuePair("type", TYPE));
            pairs.add(new BasicNameValuePair("json", JSON));

            JSONObject jsonObject = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Product/getProductList.php", "POST", pairs);

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            progressBar.setVisibility(View.GONE);

            if (object != null) {
                // A non-null response shows and enables the filter toggle, even if parsing fails
                // below.
                filter_text.setVisibility(View.VISIBLE);
                filter_text.setEnabled(true);
                Log.e("API", object.toString());
                try {
                    // The array is read before clear, so a missing productList key leaves the
                    // previous offers on screen.
                    JSONArray jsonProductArray = object.getJSONArray("productList");
                    list.clear();
                    for (int i = 0; i < jsonProductArray.length(); i++) {
                        JSONObject productObject = jsonProductArray.getJSONObject(i);

                        // text stays empty for every type except "Работа", where it becomes
                        // "Должность: " followed by the role.
                        String text = "";

                        switch (TYPE) {
                            case "Работа":
                                text = "Должность: " + productObject.getString("role");
                                break;
                        }

                        // cardInfoJson and promoJson are strings holding JSON arrays and are
                        // parsed here; one that does not parse throws and ends the loop.
                        list.add(new CompanyProductClass(
                                productObject.getString("id"),
                                productObject.getString("name"),
                                productObject.getString("image"),
                                productObject.getDouble("rating"),
                                productObject.getDouble("percent"),
                                productObject.getString("url"),
                                new JSONArray(productObject.getString("cardInfoJson")),
                                new JSONArray(productObject.getString("promoJson")),
                                productObject.getString("background"),
                                TYPE,
                                text
                        ));
                    }
                    JSONArray jsonArray = object.getJSONArray("filterArray");
                    // The options are rebuilt from filterArray on each response, and the new
                    // checkboxes start unchecked.
                    linearLayout.removeAllViews();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CheckBox checkBox = addParameter(jsonObject.getString("name"), jsonObject.getString("code"), jsonObject.getString("info"));
                        linearLayout.addView(checkBox);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    // The offers read before the bad entry stay listed.
                    adapter.notifyDataSetChanged();
                    Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }
            } else {
                // A null response leaves the list and options unchanged and only shows the error.
                Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds one full-width option; the code is stored as the tag that the find handler collects,
     * and a non-empty info text is shown through setError as an icon with a popup.
     */
    CheckBox addParameter(String name, String code, String info) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkBox.setTag(code);
        checkBox.setText(name);
        if (!info.equals("")){
            checkBox.setError(info);
        }
        return checkBox;
    }
}
