/*
 * Shows one product, chosen by the "id" intent extra and coloured with the "background" extra, on
 * an info tab and a reviews tab. onCreate wires the views and starts an AttemptLogin task that
 * POSTs the stored session key and product id to getProductInfo.php. Its onPostExecute fills the
 * image, the grouped info list, the maximum cost and term, and the review list that the
 * RecyclerView adapter shares. Adding a review goes through ReviewManager, and through
 * AccountManager first when the USER_VALID_S flag is false. A successful review reruns the same
 * request so the list refreshes.
 */
package ru.taldatia.creditmaster2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.yandex.mobile.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.ExpandableListAdapter;
import ru.taldatia.creditmaster2.Adapters.ReviewRecycleViewAdapter;
import ru.taldatia.creditmaster2.Class.ProductInfoClass;
import ru.taldatia.creditmaster2.Class.ReviewClass;
import ru.taldatia.creditmaster2.Module.AccountManager;
import ru.taldatia.creditmaster2.Module.DownloadImageTask;
import ru.taldatia.creditmaster2.Module.JSONParser;
import ru.taldatia.creditmaster2.Module.LinkManager;
import ru.taldatia.creditmaster2.Module.ReviewManager;
import ru.taldatia.creditmaster2.Module.SharedVoid;

public class ProductActivity extends AppCompatActivity {
    /**
     * ID and background are read from the launching intent in onCreate and used by the click
     * handlers and the first request.
     */
    String ID, Name, background;
    Button getMoney, newReview;
    /**
     * This one list instance is handed to the adapter in onCreate and is cleared and refilled in
     * place by onPostExecute, so assigning a new list here would detach it from the adapter.
     */
    ArrayList<ReviewClass> reviewList = new ArrayList<>();
    ReviewRecycleViewAdapter adapter;
    RecyclerView reviewView;
    TabHost tabHost;
    ProgressBar progressBar;
    /**
     * One parser instance serves every AttemptLogin run started by this activity.
     */
    JSONParser jsonParser = new JSONParser();
    CardView noReview, cardInfo;
    SharedPreferences sharedPreferences;
    ImageView label;
    private AdView mAdView;
    AppBarLayout app_bar_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // background must be a colour string Color.parseColor accepts, such as "#RRGGBB"; it is
        // parsed again at each use below, and a malformed value makes parseColor throw
        // IllegalArgumentException during onCreate.
        background = getIntent().getStringExtra("background");
        ID = getIntent().getStringExtra("id");

        setTitle("");
        setContentView(R.layout.activity_product);
        noReview = findViewById(R.id.noReview);
        label = findViewById(R.id.label);
        newReview = findViewById(R.id.button15);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These preferences supply USER_VALID_S, the logged-in flag that picks the review or
        // account path, and KEY_S, the session key sent with each request.
        sharedPreferences = this.getSharedPreferences("SETTINGS_S", Context.MODE_PRIVATE);
        progressBar = findViewById(R.id.progressBar10);

        // The same colour is applied to the toolbar, the collapsing layout and its scrim, and both
        // buttons, so the whole header matches the product.
        toolbar.setBackgroundColor(Color.parseColor(background));
        CollapsingToolbarLayout collapsingToolbarLayout =
                findViewById(R.id.collapseActionView);
        collapsingToolbarLayout.setBackgroundColor(Color.parseColor(background));
        collapsingToolbarLayout.setContentScrimColor(Color.parseColor(background));

        getMoney = findViewById(R.id.button23);

        getMoney.setBackgroundColor(Color.parseColor(background));
        newReview.setBackgroundColor(Color.parseColor(background));

        getMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkManager linkManager = new LinkManager(ProductActivity.this);
                // LinkManager builds the dialog for this product id; with cancelable off, a back
                // press or a tap outside does not dismiss it.
                AlertDialog dialog = linkManager.openLink(ID);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        // The label is switched back to the add-review text once login or registration succeeds in
        // the listener further down.
        if (!sharedPreferences.getBoolean("USER_VALID_S", false)){
            newReview.setText("Зарегистрируйтесь, чтобы добавить отзыв");
        }

        newReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ReviewManager and dialog are built on every click, so the listener below
                // is always bound to the dialog about to be shown.
                ReviewManager reviewManager = new ReviewManager(ProductActivity.this, ID);

                androidx.appcompat.app.AlertDialog creteReview = reviewManager.createDialog();
                reviewManager.setOnSussesListener(new ReviewManager.SussesListener() {
                    @Override
                    public void sussesCreateReview() {
                        creteReview.dismiss();

                        // An AsyncTask can be executed only once, so every refresh needs a new
                        // AttemptLogin. The order must match doInBackground: session key first,
                        // then product id. An empty key is sent when none is stored.
                        new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""), ID);
                    }

                    @Override
                    public void closeDialog() {
                        creteReview.dismiss();
                    }
                });
                // A logged-in user gets the review dialog at once; otherwise the account dialog is
                // shown first, and on login or registration success it is dismissed and the
                // already-built review dialog opens.
                if (sharedPreferences.getBoolean("USER_VALID_S", false)) {
                    creteReview.show();
                }else {
                    AccountManager accountManager = new AccountManager(ProductActivity.this);
                    androidx.appcompat.app.AlertDialog alertDialog = accountManager.createAccount();
                    accountManager.setOnSussesListener(new AccountManager.onSussesListener() {
                        @Override
                        public void sussesLoginIn() {
                            alertDialog.dismiss();
                            newReview.setText("Добавить отзыв");
                            creteReview.show();
                        }

                        @Override
                        public void sussesRegisterUser() {
                            alertDialog.dismiss();
                            newReview.setText("Добавить отзыв");
                            creteReview.show();
                        }

                        @Override
                        public void closeDialog() {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        tabHost = findViewById(R.id.tabHost);
        // A TabHost found with findViewById must have setup() called before addTab, or adding tabs
        // fails.
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Инфо");
        tabHost.addTab(tabSpec);
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("tag2");
        tabSpec1.setContent(R.id.tab2);
        tabSpec1.setIndicator("Отзывы");
        tabHost.addTab(tabSpec1);

        reviewView = findViewById(R.id.reviewView);

        tabHost.setCurrentTab(0);

        // Starting the request before the adapter is attached below works because onPostExecute is
        // posted to the main thread and cannot run until onCreate returns.
        new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""), ID);

        adapter = new ReviewRecycleViewAdapter(ProductActivity.this, reviewList);
        reviewView.setLayoutManager(new LinearLayoutManager(ProductActivity.this));
        reviewView.setItemAnimator(new DefaultItemAnimator());
        reviewView.setAdapter(adapter);

        app_bar_layout = findViewById(R.id.app_bar_layout);
        cardInfo = findViewById(R.id.productCard);
        // verticalOffset is 0 when the bar is fully expanded and equals minus the total scroll
        // range when collapsed; with a range of 400, an offset of -400 gives 400 - 400 = 0 and the
        // card is hidden.
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // hide the info card once the app bar is fully collapsed
                if (Math.abs(verticalOffset)-appBarLayout.getTotalScrollRange() == 0){
                    cardInfo.setVisibility(View.GONE);
                }else {
                    cardInfo.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Fetches the product page data; params are the session key and product id, doInBackground
     * runs off the main thread, and onPostExecute updates views on the main thread.
     */
    private class AttemptLogin extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String SESSION = params[0];
            String ID = params[1];

            ArrayList<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("session", SESSION));
            pairs.add(new BasicNameValuePair("id", ID));

            // A null result is handled in onPostExecute as a failed request with the generic error
            // snackbar.
            JSONObject jsonObject = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Product/getProductInfo.php", "POST", pairs);

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            // The spinner is hidden whatever the outcome, including failures.
            progressBar.setVisibility(View.GONE);

            if (object != null) {
                Log.e("API", object.toString());
                try {
                    // Only "1" in susses fills the page; any other value leaves the app bar and
                    // tabs as they were and shows no message, while a missing key throws and
                    // reaches the catch below.
                    if (object.getString("susses").equals("1")){
                        // The image is loaded by a separate task into the header ImageView.
                        new DownloadImageTask(label).execute(object.getString("bigImage"));

                        ExpandableListView expandableListView = findViewById(R.id.info);
                        HashMap<String, List<ProductInfoClass>> stringListHashMap =
                                SharedVoid.getData(new JSONArray(object.getString("infoJson")));
                        List<String> listGroup = new ArrayList<>(stringListHashMap.keySet());
                        ExpandableListAdapter expandableListAdapter =
                                new ExpandableListAdapter(ProductActivity.this, listGroup, stringListHashMap);
                        expandableListView.setAdapter(expandableListAdapter);

                        // Clearing first keeps a refresh after a new review from duplicating the
                        // earlier entries.
                        reviewList.clear();

                        JSONArray arrayReview = object.getJSONArray("review");
                        for (int i = 0; i < arrayReview.length(); i++){
                            JSONObject objReview = arrayReview.getJSONObject(i);

                            Date date = null;
                            // The pattern must match the start of dateCreate; parse ignores
                            // trailing text, so a value that also carries seconds still parses,
                            // while a failure leaves date null.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            try {
                                date = format.parse(objReview.getString("dateCreate"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The long Russian date format drops the time, so all reviews from the
                            // same day produce the same string. An unreadable date shows none.
                            String currentDate = date == null ? "" : DateFormat.getDateInstance(DateFormat.LONG, new Locale("ru")).format(date);

                            // show each date only on the first review of that day
                            for (ReviewClass reviewClass:reviewList){
                                if (currentDate.equals(reviewClass.getDateCreate())){
                                    currentDate = "";
                                    break;
                                }
                            }

                            reviewList.add(new ReviewClass(
                                    objReview.getString("id"),
                                    objReview.getString("creator"),
                                    objReview.getString("full_name"),
                                    objReview.getString("image"),
                                    objReview.getString("message"),
                                    currentDate,
                                    objReview.getString("source"),
                                    objReview.getDouble("rang")
                            ));
                        }
                        // The adapter is notified once, after the whole list has been rebuilt.
                        adapter.notifyDataSetChanged();

                        TextView top1 = findViewById(R.id.textView65);
                        // maxCost and maxDay are shown as received, with the rouble and days
                        // suffixes added here.
                        top1.setText(object.getString("maxCost") + " руб.");
                        TextView top2 = findViewById(R.id.textView63);
                        top2.setText(object.getString("maxDay") + " дней");

                        // The empty-reviews card follows the refreshed list, so it hides again
                        // once a first review arrives.
                        if (reviewList.size() == 0) noReview.setVisibility(View.VISIBLE);
                        else noReview.setVisibility(View.GONE);

                        // The app bar and tabs are made visible only on this success path.
                        app_bar_layout.setVisibility(View.VISIBLE);
                        tabHost.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(label, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(label, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
