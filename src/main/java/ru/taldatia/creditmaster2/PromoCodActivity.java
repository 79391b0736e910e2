/*
 * Fetches promo codes from the server and shows them in a list that can be searched by company
 * name. onCreate sets up the toolbar and the list, starts loading an interstitial ad, wires the
 * tap handler and then runs AttemptLogin with the stored session and the device id. The response
 * fills shownList and a snapshot, promoList, and each change in the search text refills shownList
 * from that snapshot. A tap shows the ad when one is ready, and the promo dialog follows once it
 * is dismissed. The dialog's button copies the code and opens the offer's link.
 */
package ru.taldatia.creditmaster2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialAd;
import com.yandex.mobile.ads.InterstitialEventListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.PromoCodAdapter;
import ru.taldatia.creditmaster2.Class.PromocodClass;
import ru.taldatia.creditmaster2.Module.JSONParser;

public class PromoCodActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    RecyclerView promoCodView;
    PromoCodAdapter adapter;
    JSONParser jsonParser = new JSONParser();
    /**
     * shownList is handed to the adapter and is only cleared and refilled, never reassigned. Each
     * change is followed by notifyDataSetChanged.
     */
    ArrayList<PromocodClass> shownList = new ArrayList<>();
    /** Every entry the server sent; the search refills shownList from it. */
    ArrayList<PromocodClass> promoList = new ArrayList<>();

    SharedPreferences sharedPreferences;
    private InterstitialAd mInterstitialAd;
    private static final String BLOCK_ID = "adf-335671/1135889";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Промокоды");
        setContentView(R.layout.activity_promo_cod);

        // The session is read from this preferences file under "KEY_S" before the request is sent.
        // If no session is stored, an empty string is sent.
        sharedPreferences = getSharedPreferences("SETTINGS_S", Context.MODE_PRIVATE);

        Toolbar toolbar7 = (Toolbar) findViewById(R.id.toolbar7);
        setSupportActionBar(toolbar7);
        // getSupportActionBar returns the toolbar set on the line above, so the up arrow appears
        // on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar7.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow closes this screen and returns to the one below it.
                finish();
            }
        });

        promoCodView = (RecyclerView) findViewById(R.id.notification);
        adapter = new PromoCodAdapter(PromoCodActivity.this, shownList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        promoCodView.setLayoutManager(mLayoutManager);
        promoCodView.setItemAnimator(new DefaultItemAnimator());
        promoCodView.setAdapter(adapter);


        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setBlockId(BLOCK_ID);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // A single load is requested here, when the screen is created, so the ad may be ready by
        // the time of the first tap.
        mInterstitialAd.loadAd(adRequest);

        adapter.setOnClickShowListener(new PromoCodAdapter.onClickShow() {
            @Override
            public void viewOnClick(int position) {
                // The promo dialog is built only in onInterstitialDismissed, so the code,
                // description and link appear after the ad closes, or at once when no ad is
                // loaded (not yet, failed, or already shown on an earlier tap).
                InterstitialEventListener listener = new InterstitialEventListener() {
                    @Override
                    public void onInterstitialLoaded() {
                    }

                    @Override
                    public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
                    }

                    @Override
                    public void onInterstitialShown() {
                    }

                    @Override
                    public void onInterstitialDismissed() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PromoCodActivity.this);
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        // The content view is passed only for layout parameters. With attachToRoot
                        // false, the view is attached by the dialog through setView.
                        View dialogView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_promo,viewGroup,false);
                        builder.setView(dialogView);
                        builder.create().show();

                        TextView caption=dialogView.findViewById(R.id.textView49);
                        // The caption joins the offer name and the company, so a name "Скидка 10%"
                        // and a company "Банк" give "Скидка 10% для Банк".
                        caption.setText(shownList.get(position).getName()+ " для "+shownList.get(position).getCompanyName());

                        TextView descr=dialogView.findViewById(R.id.textView50);
                        descr.setText(shownList.get(position).getDescription());

                        TextView cod=dialogView.findViewById(R.id.textView51);
                        cod.setText(shownList.get(position).getCode());

                        Button copy=dialogView.findViewById(R.id.button17);
                        copy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The code is put on the clipboard and confirmed by a toast first,
                                // and only then is the link opened in a browser by ACTION_VIEW.
                                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("", shownList.get(position).getCode());
                                clipboardManager.setPrimaryClip(clipData);
                                Toast.makeText(PromoCodActivity.this, "Промо-код скопирован", Toast.LENGTH_SHORT).show();

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shownList.get(position).getLink()));
                                startActivity(browserIntent);
                            }
                        });



                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                };
                // The listener is attached only when an ad is shown. A new listener is built for
                // each tap, so the dialog always uses the position of the current tap.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.setInterstitialEventListener(listener);
                    mInterstitialAd.show();
                } else {
                    listener.onInterstitialDismissed();
                }
            }
        });


        // ANDROID_ID is sent as the "id" parameter next to the session.
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The argument order matters: doInBackground reads the session from args[0] and the device
        // id from args[1].
        new AttemptLogin().execute(sharedPreferences.getString("KEY_S", ""), android_id);
    }

    // The search bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);

        final MenuItem searchItem = menu.findItem(R.id.searchBar);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint("Поиск");
        searchView.setOnQueryTextListener(this);
        // With setIconified(false) the search field opens expanded and is ready for typing. This
        // activity receives every change to its text.
        searchView.setIconified(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.searchBar) {
            // A tap on the search item is consumed here, and any other item falls through to the
            // default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only shows a toast, because the list is already filtered on each change to
        // the text.
        Toast.makeText(this, "Query Inserted", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Refills shownList in place from promoList, the full list the server sent; an empty
     * query puts every entry back.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        // Entries are taken from promoList and never from shownList, so a shorter query brings
        // back entries that an earlier, longer query had hidden.
        List<PromocodClass> items = new ArrayList<>();
        items.addAll(promoList);
        shownList.clear();

        if (query.isEmpty()) {
            shownList.addAll(items);
        } else {
            for (PromocodClass item : items) {
                // Both sides are lower-cased, so the query "БАН" matches the company "Банк",
                // because "банк" contains "бан".
                if (item.getCompanyName().toLowerCase().contains(query.toLowerCase())) {
                    shownList.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Posts the session and device id and fills shownList from the response's "list" array.
     */
    private class AttemptLogin extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // The session and device id come in the order they were passed to execute.
            String session=args[0];
            String id_device=args[1];

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("id", id_device));
            // The address is the TITLE_URL string resource with the endpoint path added, and the
            // request is a POST with the session and id fields. A null result is handled in
            // onPostExecute.
            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL)+"/Promocods/getPromocodList.php", "POST", params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null response means nothing could be read, and only the error snackbar is shown.
            if (json != null) {

                // The full response is logged under the tag "API".
                Log.e("API", json.toString());

                try {

                    // The list is cleared before parsing, so a repeated load does not add
                    // duplicate entries.
                    shownList.clear();
                    // Each element of "list" must have all seven string keys. A missing key throws
                    // JSONException and stops parsing at that element.
                    JSONArray jsonArray = json.getJSONArray("list");

                    for(int i = 0; i< jsonArray.length(); i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);

                        // The constructor arguments follow this order: id, code, link, steps,
                        // companyName, name and description.
                        PromocodClass pc=new PromocodClass(jsonObject.getString("id"),jsonObject.getString("code"),jsonObject.getString("link"),
                                jsonObject.getString("steps"),jsonObject.getString("companyName"),
                                jsonObject.getString("name"),jsonObject.getString("description"));
                        shownList.add(pc);
                    }
                    // The snapshot is copied only after every entry has parsed. After a
                    // JSONException, promoList keeps what it held before.
                    promoList = new ArrayList<>(shownList);

                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    // The codes read before the bad entry stay listed.
                    adapter.notifyDataSetChanged();
                    // The same ERROR_JSON message is used for a bad response as for no response at
                    // all.
                    Snackbar snackbar = Snackbar.make(promoCodView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }

            } else {
                Snackbar snackbar = Snackbar.make(promoCodView, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }

    }

}
