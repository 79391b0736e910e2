/*
 * Shows a home screen whose content comes from one POST to the server. A nine-cell placeholder
 * grid is shown first, then AttemptLogin sends the stored session key, the device's Android ID,
 * the Firebase instance token and any form answers. Its reply replaces the placeholder with a
 * category grid and optional horizontal rows of hot offers and articles, fills the user's name and
 * avatar, and is copied into the SETTINGS_S preferences. The request is sent again on every resume
 * after the screen is reset, and once more when the token lookup finishes, whether it succeeds or
 * fails.
 */
package ru.taldatia.creditmaster2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

public class MainActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private AdView yandexAds;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = "MainActivity";
    public static final String SHOW_ADS = "SHOW_ADS";
    /**
     * Name of the private preferences file; the *_S keys below are entries in it, written here
     * from the server reply and from the token lookup.
     */
    public static final String SETTINGS_S = "SETTINGS_S";
    public static final String USER_ID_S = "USER_ID_S";
    public static final String NAME_S = "NAME_S";
    public static final String IMAGE_S = "IMAGE_S";
    public static final String EMAIL_S = "EMAIL_S";
    public static final String PHONE_S = "PHONE_S";
    public static final String USER_VALID = "USER_VALID_S";
    public static final String SHOW_ADS_S = "SHOW_ADS_S";
    public static final String FIRS_START_S = "FIRS_START_S";
    public static final String KEY_S = "KEY_S";
    public static final String FIREBASE_TOKEN_S = "FIREBASE_TOKEN_S";
    private static final String blockId = "YOUR_AD_BLOCK_ID"; // идентификатор рекламного блока
    JSONParser jsonParser = new JSONParser();
    CircleImageView imageView;
    TextView fuoUser;
    SharedPreferences sharedPreferences;
    /**
     * Sections shown by the adapter; this list is cleared and refilled in place, each time
     * followed by notifyDataSetChanged on the adapter built from it.
     */
    ArrayList<SectionModel> sectionModelArrayList = new ArrayList<>();
    SectionRecyclerViewAdapter adapter;
    String android_id;
    /**
     * Stays empty until the instance ID lookup succeeds, so any request sent before that carries
     * an empty token.
     */
    String mToken = "";
    AdRequest adRequest;
    /**
     * Form answers taken from the starting intent's "answers" extra; every request sends this
     * field as the anketa parameter, and it is empty when no extra was given.
     */
    String anketa = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Arriving with answers means a form was just sent, so the toast tells the user that bank
        // staff will contact them.
        if (getIntent().hasExtra("answers")) {
            anketa = getIntent().getStringExtra("answers");
            Toast.makeText(MainActivity.this, "В ближайшее время с вами свяжутся сотрудники банков.", Toast.LENGTH_SHORT).show();
        }

        MobileAds.initialize(this, getString(R.string.app_id_add));

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.appMetrika)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this.getApplication());

        adRequest = new AdRequest.Builder().build();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        yandexAds = findViewById(R.id.ad_view);
        yandexAds.setBlockId(blockId);
        yandexAds.setAdSize(AdSize.BANNER_320x50);

        com.yandex.mobile.ads.AdRequest adRequest = new com.yandex.mobile.ads.AdRequest.Builder().build();
        yandexAds.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
            @Override
            public void onAdLoaded() {
                Log.e("ADS", "load");
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        fuoUser = findViewById(R.id.textView31);

        imageView = findViewById(R.id.imageProfile);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            }
        });

        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.login_title_loop);
        fuoUser.setAnimation(startAnimation);
        setUpRecyclerView();
        // Nine null items make up the placeholder grid section that stays on screen until a reply
        // with success "1" replaces it.
        ArrayList<ItemModel> itemModelArrayList = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            itemModelArrayList.add(null);
        }
        // Loaded before the token listeners are registered, because both of them read it and the
        // success listener also writes the token into it.
        sharedPreferences = getSharedPreferences(SETTINGS_S, MODE_PRIVATE);
        sectionModelArrayList.add(new SectionModel("", itemModelArrayList, RecyclerViewType.GRID, null));
        adapter = new SectionRecyclerViewAdapter(this, sectionModelArrayList);
        recyclerView.setAdapter(adapter);


        // The device's ANDROID_ID is what goes out as the id parameter of every request.
        android_id = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        final FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        // A Task completes once, so exactly one of the two listeners runs and starts one request;
        // the token is saved with commit, which writes synchronously before that request is
        // queued.
        firebaseInstanceId.getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                mToken = instanceIdResult.getToken();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(FIREBASE_TOKEN_S, mToken);
                editor.commit();
                new AttemptLogin().execute(sharedPreferences.getString(KEY_S, ""), android_id, mToken, anketa);
            }
        });
        firebaseInstanceId.getInstanceId().addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure mToken keeps whatever it already held, so the request is sent with an
                // empty token.
                new AttemptLogin().execute(sharedPreferences.getString(KEY_S, ""), android_id, mToken, anketa);

            }
        });
    }


    /**
     * setHasFixedSize tells RecyclerView that adapter changes do not change the view's own bounds,
     * so it can skip measuring itself again on each update.
     */
    private void setUpRecyclerView() {
        recyclerView = findViewById(R.id.sectioned_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Posts to TITLE_URL plus /Main/getMain.php off the main thread and applies the JSON reply on
     * the main thread. Arguments are session key, device id and token in that order; the form
     * answers are read from the anketa field, not from the arguments, so the three-argument call
     * in onResume sends them too.
     */
    private class AttemptLogin extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String session = args[0];
            String id = args[1];
            String tokenFirebase = args[2];
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("id", id));
            params.add(new BasicNameValuePair("token", tokenFirebase));
            params.add(new BasicNameValuePair("anketa", anketa));
            String TITLE_URL = getResources().getString(R.string.TITLE_URL);
            JSONObject json = jsonParser.makeHttpRequest(
                    TITLE_URL + "/Main/getMain.php", "POST", params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                Log.e("API", result.toString());
                try {
                    // The key holding the status is named by a string resource; only the value "1"
                    // updates the screen, and any other value leaves the placeholder grid shown
                    // with no message.
                    String success = result.getString(getResources().getString(R.string.success_cod));
                    if (success.equals("1")) {
                        sectionModelArrayList.clear();
                        fuoUser.setText(result.getString("fio"));
                        fuoUser.setBackground(null);
                        fuoUser.setAnimation(null);
                        imageView.setVisibility(View.VISIBLE);
                        // Name, avatar URL, email, phone and the two flags are saved under the *_S
                        // keys; a missing key or a wrongly typed value throws JSONException and
                        // ends in the snackbar below.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(NAME_S, result.getString("fio"));
                        editor.putString(IMAGE_S, result.getString("icon"));
                        editor.putString(EMAIL_S, result.getString("email"));
                        editor.putString(PHONE_S, result.getString("phone"));
                        editor.putBoolean(USER_VALID, result.getBoolean("userValid"));
                        editor.putBoolean(SHOW_ADS_S, result.getBoolean("showAds"));
                        editor.commit();
                        // Each entry of main becomes one grid cell holding its title, its
                        // background, a drawable looked up by SharedVoid from the image name, and
                        // an Intent built by SharedVoid from the action string.
                        JSONArray category = result.getJSONArray("main");
                        ArrayList<ItemModel> itemModels = new ArrayList<>();
                        for (int i = 0; i < category.length(); i++) {
                            JSONObject categoryObj = category.getJSONObject(i);
                            itemModels.add(new ItemModel(categoryObj.getString("title"), "", categoryObj.getString("background"), SharedVoid.getDrawable(MainActivity.this, categoryObj.getString("image")), null, null, null, SharedVoid.getIntentFromAction(MainActivity.this, categoryObj.getString("action")), null));
                        }

                        // The banner loads only when the server allows ads, using the request
                        // built at start.
                        if (result.getBoolean("showAds")) {
                            yandexAds.loadAd(adRequest);
                        }
                        boolean userValid = result.getBoolean("userValid");
                        sectionModelArrayList.add(new SectionModel("", itemModels, RecyclerViewType.GRID, null));
                        // The avatar is fetched from the icon URL on a second task and set into
                        // imageView when that task finishes.
                        new DownloadImageTask(imageView)
                                .execute(result.getString("icon"));
                        JSONArray newsArray = result.getJSONArray("newsArray");
                        ArrayList<ItemModel> newsList = new ArrayList<>();
                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONObject newsObj = newsArray.getJSONObject(i);
                            newsList.add(new ItemModel("", newsObj.getString("title"), newsObj.getString("background"), null, null, null, null, SharedVoid.getIntentFromAction(MainActivity.this, newsObj.getString("action")), null));
                        }
                        // Hot offers keep their big image, description and id in place of an
                        // Intent, unlike grid cells and articles.
                        JSONArray hotPriceList = result.getJSONArray("hotPrice");
                        ArrayList<ItemModel> hotPriceModels = new ArrayList<>();
                        for (int i = 0; i < hotPriceList.length(); i++) {
                            JSONObject hotPriceObj = hotPriceList.getJSONObject(i);
                            hotPriceModels.add(new ItemModel("", hotPriceObj.getString("name"), hotPriceObj.getString("background"), null, null, hotPriceObj.getString("bigImage"), hotPriceObj.getString("description"), null, hotPriceObj.getString("id")));
                        }
                        // Sections are added in the order grid, hot offers, articles, and an empty
                        // array adds no row; for example, two offers and zero articles give a list
                        // of two sections.
                        if (hotPriceModels.size() > 0) {
                            sectionModelArrayList.add(new SectionModel("Горячие предложения", hotPriceModels, RecyclerViewType.LINEAR_HORIZONTAL, null));
                        }
                        if (newsList.size() > 0) {
                            sectionModelArrayList.add(new SectionModel("Статьи", newsList, RecyclerViewType.LINEAR_HORIZONTAL, null));
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar snackbar = Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            } else {
                // A null reply shows the same ERROR_JSON snackbar as a reply that fails to parse.
                Snackbar snackbar = Snackbar.make(recyclerView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }


    // send the app to the home screen instead of closing this activity
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Reverse-geocodes one point in the device locale and returns the first address line of the
     * first match. It returns "failed" when the lookup throws IOException or finds no address, and
     * it blocks the calling thread while the geocoder works.
     */
    public String getAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses != null && !addresses.isEmpty()) {
            Address fetchedAddress = addresses.get(0);
            StringBuilder strAddress = new StringBuilder();
            strAddress.append(addresses.get(0).getAddressLine(0));
            fetchedAddress.getLocality();
            fetchedAddress.getAdminArea();
            fetchedAddress.getCountryName();
            fetchedAddress.getPostalCode();
            fetchedAddress.getFeatureName();
            return strAddress.toString();
        } else
            return "failed";
    }

    /**
     * Downloads one image from a URL in the background and shows it in the view given to the
     * constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream whether or not decoding succeeds; on any
            // exception, or data decodeStream cannot read, the result stays null and
            // setImageBitmap(null) then clears the view.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Runs after onCreate and on every return to this screen. It resets to the loading state
     * (placeholder grid, hidden avatar, animated empty name field) and sends a fresh request. On
     * first start this request goes out alongside the one from the token listener, and mToken may
     * still be empty at this point.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sectionModelArrayList.clear();
        imageView.setVisibility(View.GONE);
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.login_title_loop);
        fuoUser.setAnimation(startAnimation);
        fuoUser.setBackground(getDrawable(R.drawable.text_view_load));
        ArrayList<ItemModel> itemModelArrayList = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            itemModelArrayList.add(null);
        }
        sectionModelArrayList.add(new SectionModel("", itemModelArrayList, RecyclerViewType.GRID, null));
        adapter.notifyDataSetChanged();
        fuoUser.setText("");
        new AttemptLogin().execute(sharedPreferences.getString(KEY_S, ""), android_id, mToken);
        // textView4 is hidden on every resume.
        TextView textView = findViewById(R.id.textView4);
        textView.setVisibility(View.GONE);
    }
}
