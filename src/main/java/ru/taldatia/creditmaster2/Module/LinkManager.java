/*
 * Shows a dialog that fetches a product's link from the server and then opens it in WebActivity.
 * openLink inflates the dialog, loads a banner ad only when the SHOW_ADS_S setting is on, and
 * starts AttemptCheckLink with the device id, the stored token and the product id. When the reply
 * has a non-empty promoCod, that code is shown with a button and a countdown of timeOut
 * milliseconds, and either of these calls openBrowser; otherwise openBrowser runs at once. The
 * alertDialog, close and cTimer fields are shared by openLink, its callbacks and openBrowser, so
 * each openLink call replaces the ones set by the call before.
 */
package ru.taldatia.creditmaster2.Module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.R;
import ru.taldatia.creditmaster2.WebActivity;

public class LinkManager {
    private Activity activity;
    /**
     * openBrowser and the reply handler reach the current dialog through this field.
     */
    AlertDialog alertDialog;
    SharedPreferences sharedPreferences;
    private static final String blockId = "adf-335671/1135281";
    private AdView mAdView;
    Button close;
    /**
     * Length of the countdown, in milliseconds, before the link opens on its own.
     */
    int timeOut = 7000;
    /**
     * Stays null unless a reply carried a promo code, which is why the dismiss listener checks it.
     */
    CountDownTimer cTimer = null;
    JSONParser jsonParser = new JSONParser();
    public LinkManager (Activity map_activity) {
        activity = map_activity;
    }

    public AlertDialog openLink(String id){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_open_link, viewGroup, false);
        alertDialogBuilder.setView(dialogView);
        alertDialog = alertDialogBuilder.create();

        mAdView =  dialogView.findViewById(R.id.banner_view);
        mAdView.setBlockId(blockId);
        mAdView.setAdSize(AdSize.BANNER_300x300);

        AdRequest adRequest = new AdRequest.Builder().build();
        TextView promoCod    = (TextView)dialogView.findViewById(R.id.textView57);
        TextView timeOut_TV    = (TextView)dialogView.findViewById(R.id.textView58);
        Button cliclToLink    = (Button)dialogView.findViewById(R.id.button22);
        close    = (Button)dialogView.findViewById(R.id.button24);

        sharedPreferences = activity.getSharedPreferences("SETTINGS_S", Context.MODE_PRIVATE);
        // Ads load only when the setting is stored as true; a missing key counts as false.
        if(sharedPreferences.getBoolean("SHOW_ADS_S",false)){
            mAdView.loadAd(adRequest);
        }
        // The reply is handled when it comes, so the screen does not wait on the network. The
        // arguments are device id, token and product id, in the order doInBackground reads them.
        new AttemptCheckLink() {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // A dialog closed before the reply came opens nothing.
                if (!alertDialog.isShowing()) {
                    return;
                }
                if (jsonObject == null) {
                    jsonObject = new JSONObject(); // no reply: handled as one without a link
                }
                try {
                    // A reply with no "link" key throws here, and the catch shows the close button
                    // instead.
                    final String url = jsonObject.getString("link");

                    // An empty promo code skips the countdown and opens the link at once.
                    if(!jsonObject.getString("promoCod").equals("")){
                        promoCod.setText(jsonObject.getString("promoCod"));
                        promoCod.setVisibility(View.VISIBLE);
                        cliclToLink.setVisibility(View.VISIBLE);
                        timeOut_TV.setVisibility(View.VISIBLE);
                        cliclToLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling first keeps onFinish from opening the link a second
                                // time.
                                cTimer.cancel();
                                openBrowser(url);
                            }
                        });

                        // Ticks once a second for timeOut milliseconds, updating the label, and
                        // opens the link in onFinish.
                        cTimer = new CountDownTimer(timeOut, 1000) {
                            public void onTick(long millisUntilFinished) {
                                // Example: 65000 ms left gives 65 s, which is 1 minute and 5
                                // seconds, shown as "01:05".
                                int seconds = (int) (millisUntilFinished / 1000);
                                int minutes = seconds / 60;
                                seconds = seconds % 60;

                                timeOut_TV.setText("До автоматического перехода " + String.format("%02d", minutes)
                                        + ":" + String.format("%02d", seconds));
                            }

                            public void onFinish() {
                                openBrowser(url);
                            }
                        };
                        cTimer.start();
                    }else {
                        openBrowser(url);
                    }

                } catch (JSONException JE){
                    JE.printStackTrace();
                    // With nothing to open, the close button is the only way out of the dialog.
                    close.setVisibility(View.VISIBLE);
                }
            }
        }.execute(SharedVoid.getDeviceId(activity), sharedPreferences.getString("FIREBASE_TOKEN_S",""), id);
        // A dialog closed during the countdown, by back or an outside tap, opens no link.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (cTimer != null) {
                    cTimer.cancel();
                }
            }
        });

        // Set here, not with the reply, so the close button works on every path.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Shows the close button, dismisses the dialog (whose dismiss listener also stops a running
     * countdown) and starts WebActivity with the link as the "url" extra.
     */
    void openBrowser(String link){
        close.setVisibility(View.VISIBLE);
        alertDialog.dismiss();
        activity.startActivity(new Intent(activity,WebActivity.class).putExtra("url",link));
    }

    /**
     * Sends the POST request off the main thread; the onPostExecute given in openLink treats a
     * null result as a reply without a link.
     */
    private class AttemptCheckLink extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SuppressWarnings("deprecation")
        @Override
        protected JSONObject doInBackground(String... args) {
            String android_id = args[0];
            String token = args[1];
            String prod = args[2];

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("token", token));
            params.add(new BasicNameValuePair("id_android", android_id));
            params.add(new BasicNameValuePair("id", prod));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(activity.getResources().getString(R.string.TITLE_URL)+"/Product/getLinkProduct.php", "POST", params);
            return json;
        }
    }
}
