/*
 * Shows one lending company's details, its reviews and its products in three tabs, plus a button
 * that fetches a company-specific link and opens it. The company name and id arrive as intent
 * extras, and onCreate wires views, adapters and listeners, then starts AttemptLogin, which posts
 * the stored session key and the id to getCompanyInfo.php. Back on the main thread, AttemptLogin
 * fills the text views and rebuilds reviewList and productList, which the two RecyclerView
 * adapters were given. The same task runs again after a review is created, so the lists refresh.
 * AttemptGetLink posts the session, the device's ANDROID_ID and the id to getLink.php, then hands
 * the returned link to an ACTION_VIEW intent.
 */
package ru.taldatia.creditmaster2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.ProductRecycleViewAdapter;
import ru.taldatia.creditmaster2.Adapters.ReviewRecycleViewAdapter;
import ru.taldatia.creditmaster2.Class.ProductClass;
import ru.taldatia.creditmaster2.Class.ReviewClass;
import ru.taldatia.creditmaster2.Module.AccountManager;
import ru.taldatia.creditmaster2.Module.JSONParser;
import ru.taldatia.creditmaster2.Module.ReviewManager;
import ru.taldatia.creditmaster2.Module.SharedVoid;

public class LoanActivity extends AppCompatActivity {

    /**
     * Name becomes the screen title; ID identifies the company in both requests and in
     * ReviewManager.
     */
    String Name, ID;
    ProgressBar progressBar;
    /**
     * One parser instance is shared by both AsyncTask classes below.
     */
    JSONParser jsonParser = new JSONParser();
    Button newReview, getMoney;
    RecyclerView reviewView, productView;
    CardView noReview;
    ReviewRecycleViewAdapter adapter;
    TabHost tabHost;
    /**
     * Cleared and refilled in place by AttemptLogin, then the adapter built on it is notified,
     * rather than being replaced with a new list.
     */
    ArrayList<ReviewClass> reviewList = new ArrayList<>();

    ArrayList<ProductClass> productList = new ArrayList<>();
    ProductRecycleViewAdapter productAdapter;
    /**
     * Not cancelable, shown on the getMoney click and dismissed only in
     * AttemptGetLink.onPostExecute, so the screen stays blocked until that request returns.
     */
    ProgressDialog progressDialog;
    RelativeLayout relativeLayout;
    SharedPreferences sharedPreferences;

    private AdView mAdView;
    private static final String blockId = "adf-XXXXXX/XXXXXXX";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Name = getIntent().getStringExtra("name");
        ID = getIntent().getStringExtra("id");
        setTitle(Name);
        setContentView(R.layout.activity_loan);

        newReview = (Button) findViewById(R.id.button15);
        noReview = (CardView) findViewById(R.id.noReview);
        reviewView = (RecyclerView) findViewById(R.id.reviewView);
        productView = (RecyclerView) findViewById(R.id.productView);
        getMoney = (Button) findViewById(R.id.button4);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        // SETTINGS_S holds KEY_S (the session sent to the server), USER_VALID_S (whether reviewing
        // is allowed) and SHOW_ADS_S (whether the banner loads).
        sharedPreferences = getSharedPreferences("SETTINGS_S", MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ищу лучшее предложение");
        progressDialog.setTitle("Секунду");
        progressDialog.setCancelable(false);


        mAdView = (AdView) findViewById(R.id.banner_view);
        mAdView.setBlockId(blockId);
        // Задаем размер рекламы.
        mAdView.setAdSize(AdSize.BANNER_320x50);
        // Задаем параметры загрузки.
        AdRequest adRequest = new AdRequest.Builder().build();

        // A missing SHOW_ADS_S reads as false, so the banner is configured but never loaded.
        if (sharedPreferences.getBoolean("SHOW_ADS_S", false)){
            mAdView.loadAd(adRequest);
        }

        adapter = new ReviewRecycleViewAdapter(this, reviewList);
        reviewView.setLayoutManager(new LinearLayoutManager(this));
        reviewView.setItemAnimator(new DefaultItemAnimator());
        reviewView.setAdapter(adapter);

        productAdapter = new ProductRecycleViewAdapter(this, productList);
        productView.setLayoutManager(new LinearLayoutManager(this));
        productView.setItemAnimator(new DefaultItemAnimator());
        productView.setAdapter(productAdapter);

        // AsyncTask delivers onPostExecute on the main thread, so the result can only be applied
        // after onCreate returns, when the tabs below already exist. With no KEY_S stored, an
        // empty session is sent.
        new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""), ID);

        tabHost= (TabHost)findViewById(R.id.tabHost);
        // setup() must run before any addTab call on a TabHost that is not hosted by a
        // TabActivity.
        tabHost.setup();//вызываем табы

        // Three tabs map tab1, tab2 and tab3 to company info, reviews and products; tab 0
        // (company) is selected last.
        TabHost.TabSpec spec=tabHost.newTabSpec("tag1");//создаём первый таб
        spec.setContent(R.id.tab1);//указываем его содержимое
        spec.setIndicator("Компания");//пишем заголовок
        tabHost.addTab(spec);//добавляем таб

        spec=tabHost.newTabSpec("tag2");//cоздаём второй таб
        spec.setContent(R.id.tab2);//указываем его содержимое
        spec.setIndicator("Отзывы");//пишем заголовок
        tabHost.addTab(spec);//добавляем таб

        spec=tabHost.newTabSpec("tag3");//cоздаём третий таб
        spec.setContent(R.id.tab3);//указываем его содержимое
        spec.setIndicator("Продукты");//пишем заголовок
        tabHost.addTab(spec);//добавляем таб

        tabHost.setCurrentTab(0);

        getMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                // The device's ANDROID_ID is sent with the session so the link request carries a
                // per-device value.
                String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Argument order must match doInBackground: session, device id, company id.
                new AttemptGetLink().execute(sharedPreferences.getString("KEY_S", ""), android_id, ID);
            }
        });

        // The label prompts registration only at startup; the login and register callbacks below
        // set it back to the normal text.
        if(!sharedPreferences.getBoolean("USER_VALID_S", false)){
            newReview.setText("Зарегистрируйтесь, чтобы добавить отзыв");
        }

        newReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh ReviewManager and dialog are built on every click, so listener state
                // never carries over between attempts.
                ReviewManager reviewManager = new ReviewManager(LoanActivity.this, ID);
                final AlertDialog creteReview = reviewManager.createDialog();
                // A successful review closes the dialog and reruns AttemptLogin, which clears and
                // reloads both lists with the new review.
                reviewManager.setOnSussesListener(new ReviewManager.SussesListener() {
                    @Override
                    public void sussesCreateReview() {
                        creteReview.dismiss();
                        new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""), ID);
                    }

                    @Override
                    public void closeDialog() {
                        creteReview.dismiss();
                    }
                });
                // Unregistered users first get the account dialog; the review dialog opens only
                // after a login or registration callback.
                if (sharedPreferences.getBoolean("USER_VALID_S", false)){
                    creteReview.show();
                }
                else {
                    final AccountManager accountManager = new AccountManager(LoanActivity.this);
                    final AlertDialog alertDialog = accountManager.createAccount();
                    // Login and registration success are handled the same way: close the account
                    // dialog, relabel the button, then open the review dialog created above.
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
    }


    /**
     * Fetches the company's outgoing link and opens it; used only from the getMoney button.
     */
    private class AttemptGetLink extends AsyncTask<String, String, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Arguments are positional and must arrive as session, android_id, company id.
            String session = args[0];
            String android_id = args[1];
            String id = args[2];

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("android_id", android_id));
            params.add(new BasicNameValuePair("companyId", id));

            // The endpoint is the TITLE_URL string resource plus a fixed path, sent as a POST with
            // form pairs.
            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL)+"/Loan/getLink.php", "POST", params);
            return json;
        }

        protected void onPostExecute(final JSONObject result) {
            // Both progress indicators are cleared before the result is inspected, so neither
            // stays up on failure.
            progressBar.setVisibility(View.GONE);
            progressDialog.dismiss();
            // A null result and a response without a "link" key both end in the same ERROR_JSON
            // snackbar.
            if(result != null){
                Log.e("API", result.toString());
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(result.getString("link")));
                    startActivity(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }
            }
            else {
                Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads company info, reviews and products for one company id and renders all three tabs.
     */
    private class AttemptLogin extends AsyncTask<String, String, JSONObject> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Arguments are positional: session first, company id second.
            String session = args[0];
            String id = args[1];

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("id", id));

            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL)+"/Loan/getCompanyInfo.php", "POST", params);
            return json;
        }

        protected void onPostExecute(final JSONObject result) {
            progressBar.setVisibility(View.GONE);
            if(result != null){
                Log.e("API", result.toString());
                try {
                    // The tabs and the link button become visible only once a non-null result
                    // starts being applied.
                    tabHost.setVisibility(View.VISIBLE);
                    getMoney.setVisibility(View.VISIBLE);
                    // For minOld "18" and maxCost "30000" this yields two lines: "Минимальный
                    // возраст: 18" and "Сумма до 30000 руб.".
                    String rezult = "Минимальный возраст: " + result.getString("minOld") +"\n" + "Сумма до " +result.getString("maxCost") + " руб.";
                    ((TextView) findViewById(R.id.textView21)).setText(rezult);
                    ((TextView) findViewById(R.id.message)).setText(result.getString("message"));
                    // Both the company rating and the review average are passed as strings to the
                    // same SharedVoid.rangManager helper, each with its own TextView.
                    SharedVoid.rangManager(LoanActivity.this, ((TextView) findViewById(R.id.textView15)), result.getString("rating"));
                    SharedVoid.rangManager(LoanActivity.this, ((TextView) findViewById(R.id.textView22)), result.getString("avg"));

                    // The promo line is shown only for a non-empty code; a missing promoCod key
                    // throws and skips everything below.
                    if (!result.getString("promoCod").equals("")){
                        ((TextView) findViewById(R.id.textView52)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.textView52)).setText("Промокод "+result.getString("promoCod"));
                    }

                    // Clearing first keeps reviews from piling up when the task reruns after a new
                    // review.
                    reviewList.clear();

                    JSONArray productAr = result.getJSONArray("review");
                    for (int i = 0; i < productAr.length(); i++) {
                        JSONObject object = productAr.getJSONObject(i);

                        // The pattern has no explicit locale, so the default one is used; the
                        // server string must match it exactly or parsing fails.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date date = null;
                        try {
                            date = sdf.parse( object.getString("dateCreate") );
                        } catch (ParseException e) {
                            // A parse failure is only printed, leaving date null so the review
                            // still appears without a date.
                            e.printStackTrace();
                        }
                        // The time of day is dropped and the date is formatted in the long Russian
                        // style, so two reviews from the same day give equal strings for the check
                        // below. An unreadable date shows none.
                        String data = date == null ? "" : DateFormat.getDateInstance(DateFormat.LONG, new Locale("ru")).format(date);

                        // Each date is compared with every review already added, so only the first
                        // review of a given day keeps its date. For three reviews from one day,
                        // the first keeps it; the second and third match the first's stored string
                        // and get "".
                        for (ReviewClass review : reviewList){
                            if (data.equals(review.getDateCreate())){
                                data = "";
                                break;
                            }
                        }

                        // Every listed key must be present, and rang must be numeric; otherwise a
                        // JSONException aborts the rest of the rendering.
                        reviewList.add(new ReviewClass(object.getString("id"),
                                object.getString("creator"), object.getString("full_name"),
                                object.getString("image"), object.getString("message"),
                                data, object.getString("source"), object.getDouble("rang")));
                    }

                    // The "no reviews" card replaces the list when the server returned an empty
                    // review array.
                    if(reviewList.size() == 0){
                        noReview.setVisibility(View.VISIBLE);
                    }
                    else {
                        noReview.setVisibility(View.GONE);
                    }


                    // Product
                    productList.clear();

                    JSONArray array = result.getJSONArray("productList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String head = object.getString("head");
                        // Same blanking rule as review dates: a product whose head matches any
                        // earlier product's head gets an empty head, so the heading shows once per
                        // group. The loop has no break, but once head is blank later comparisons
                        // leave it blank.
                        for (ProductClass product : productList){
                            if (head.equals(product.getHead())){
                                head = "";
                            }
                        }
                        productList.add(new ProductClass(object.getString("id"), object.getString("urlImage"), head, object.getString("name"), object.getString("message"), object.getString("url")));
                    }

                    // Both adapters are notified only after both lists are rebuilt; a
                    // JSONException earlier skips these calls.
                    productAdapter.notifyDataSetChanged();

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    // Any missing or mistyped key above lands here, after whatever views were
                    // already updated.
                    Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }
            }
            else {
                // A null result shows the same message as malformed JSON.
                Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
