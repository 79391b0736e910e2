/*
 * Shows one article whose id arrives in the starting intent. The id is posted to the news
 * endpoint, and the reply supplies the title, the author, the creation date and a body encoded as
 * a JSON array of blocks. Each block is added to a LinearLayout as a plain or a centered title
 * TextView. The progress bar is hidden when the reply arrives, whatever it holds, and errors show
 * a snackbar. A Yandex banner is requested on its own at start.
 */
package ru.taldatia.creditmaster2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import ru.taldatia.creditmaster2.Module.JSONParser;

public class NewsActivity extends AppCompatActivity {
    private static final String blockId = "YOUR_AD_BLOCK_ID"; // идентификатор рекламного блока
    JSONParser jsonParser = new JSONParser();
    LinearLayout newsList;
    ProgressBar progressBar;
    String ID;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        progressBar = findViewById(R.id.progressBar7);
        newsList = findViewById(R.id.newsList);
        // The intent's id goes out as the news parameter, while the id parameter is sent empty in
        // the only call made here.
        ID = getIntent().getStringExtra("id");
        new AttemptLogin().execute(ID, "");

        mAdView = findViewById(R.id.banner_view);
        mAdView.setBlockId(blockId);
        mAdView.setAdSize(AdSize.BANNER_400x240);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Only builds the view; the caller adds it to newsList, so blocks appear in the order the
     * reply lists them.
     */
    TextView addTextView(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        return textView;
    }

    TextView addTitleText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(getColor(R.color.intro_text_title));
        // setTextSize(float) takes scaled pixels, so 18 follows the user's font scale.
        textView.setTextSize(18);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return textView;
    }

    /**
     * Sends the article request off the main thread and builds the page from the reply on the main
     * thread.
     */
    private class AttemptLogin extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String news = args[0];
            String id = args[1];
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("news", news));
            params.add(new BasicNameValuePair("id", id));
            String TITLE_URL = getResources().getString(R.string.TITLE_URL);
            JSONObject json = jsonParser.makeHttpRequest(
                    TITLE_URL + "/News/getNewsIngo.php", "POST", params);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Hidden first, so the spinner also stops when the reply is null or cannot be parsed.
            progressBar.setVisibility(View.GONE);
            if (result != null) {
                Log.e("API", result.toString());
                try {
                    TextView titleNews = findViewById(R.id.textView33);
                    titleNews.setText(result.getString("title"));
                    TextView authorNews = findViewById(R.id.textView32);
                    authorNews.setText(result.getString("creatorName"));
                    // message holds a string that is itself a JSON array, so it is parsed a second
                    // time; a string that is not an array throws JSONException and reaches the
                    // catch.
                    JSONArray titleArray = new JSONArray(result.getString("message"));
                    for (int i = 0; i < titleArray.length(); i++) {
                        JSONObject titleObject = titleArray.getJSONObject(i);
                        // A block whose type is neither text nor text_title is skipped without
                        // error.
                        switch (titleObject.getString("type")) {
                            case "text":
                                newsList.addView(addTextView(titleObject.getString("content")));
                                break;
                            case "text_title":
                                newsList.addView(addTitleText(titleObject.getString("content")));
                                break;
                        }
                    }
                    // The creation time must be in the "yyyy-MM-dd HH:mm" pattern, and only the
                    // date part is shown, as a long Russian date; an unreadable one shows no line.
                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date date = null;
                    try {
                        date = simpleDate.parse(result.getString("dateCreate"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {
                        // LONG style in the Russian locale spells the month out as a word, and the
                        // time of day from the parsed value is not shown.
                        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, new Locale("ru"));
                        String newDateSt = df.format(date);
                        TextView textView = findViewById(R.id.textView34);
                        textView.setText("Статья от " + newDateSt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    // Snackbar.make walks up from progressBar to find a parent to show in, so the
                    // hidden bar still works as the anchor.
                    Snackbar snackbar = Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            } else {
                Snackbar snackbar = Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }
}
