/*
 * Sells a consultation through the Play Billing library and reports the purchase to the server.
 * createPaymentManager builds a dialog that cannot be cancelled, wires its buttons and calls
 * setupBillingClient, whose connection callback loads product details into mSkuDetailsMap. The buy
 * button launches the billing flow for mSkuId once the client is ready and those details are
 * loaded. Purchase results arrive in onPurchasesUpdated, which swaps the buttons for a progress
 * bar and posts each order id to the server; a reply with susses set to true is passed on to the
 * onSussesBy listener. The listener must be set before the close button is tapped or a purchase is
 * confirmed, since both paths call it directly.
 */
package ru.taldatia.creditmaster2.Module;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.R;

public class PaymentManager implements PurchasesUpdatedListener {
    private Activity activity;
    private BillingClient billingClient;
    /**
     * The product the buy button sells; the details query also asks for "consultation".
     */
    private String mSkuId = "first_consultation";
    /**
     * Filled by querySkuDetails and keyed by product id; it stays empty until that reply comes.
     */
    private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    TextView commentProgress;
    SharedPreferences sharedPreferences;
    ProgressBar progressBar;
    Button closeDialog ;
    Button susses    ;

    JSONParser jsonParser = new JSONParser();
    public PaymentManager(Activity map_activity){
        activity = map_activity;

    }
    /**
     * Receives the confirmed order id and the close request; the dialog never dismisses itself.
     */
    private onSussesBy onSussesByListener;
    public void setOnSussesByListener(onSussesBy onSussesByListeners){
        onSussesByListener = onSussesByListeners;
    }
    /**
     * SussesBy gets the order id after the server confirms it; closeDialog is called from the
     * dialog's close button.
     */
    public interface onSussesBy {
        void SussesBy(String Id);
        void closeDialog();
    }

    public AlertDialog createPaymentManager(){
        AlertDialog dialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialod_payment, viewGroup, false);
        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();
        // Back presses and outside taps do nothing, so the dialog closes only through the
        // listener.
        dialog.setCancelable(false);

        susses    = (Button)dialogView.findViewById(R.id.button18);
        progressBar     = (ProgressBar) dialogView.findViewById(R.id.progressBar8);
        commentProgress  = (TextView)dialogView.findViewById(R.id.textView46);
        closeDialog    = (Button)dialogView.findViewById(R.id.button19);

        // Mode 0 is Context.MODE_PRIVATE.
        sharedPreferences = activity.getSharedPreferences("SETTINGS_S",0);

        susses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the connection finishes, or before the details arrive, a tap only shows a
                // toast.
                if(billingClient.isReady()){
                    if (mSkuDetailsMap.get(mSkuId) != null){
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(mSkuDetailsMap.get(mSkuId))
                                .build();
                        billingClient.launchBillingFlow(activity, flowParams);

                    }else Toast.makeText(activity, "null", Toast.LENGTH_SHORT).show();
                }else Toast.makeText(activity, "notReady", Toast.LENGTH_SHORT).show();
            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSussesByListener.closeDialog();
            }
        });

        // Each call builds and connects a new billing client and replaces the one in the field.
        setupBillingClient();
        return dialog;

    }





    /**
     * Asks for both products' details as one-time purchases; only mSkuId is used for buying.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<> ();
        skuList.add( mSkuId);
        skuList.add( "consultation");
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    // implement onSkuDetailsResponse()
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        Toast.makeText(activity, billingResult.getDebugMessage(),Toast.LENGTH_SHORT).show();
                        int responseCode = billingResult.getResponseCode();
                        // A failed query or a null list leaves the map as it was.
                        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                mSkuDetailsMap.put(sku, skuDetails);

                            }
                        }
                    }
                });
    }

    /**
     * Registers this object as the purchase listener, so the results of launchBillingFlow arrive
     * in onPurchasesUpdated.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // запускаем соединение
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Product details are queried only after a successful connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // The purchase history reply is only logged, as its size or as "old null".
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                    if (list != null){
                        Log.e("pay", "old " + list.size());
                    }else {
                        Log.e("pay", "old null");
                    }
                }
            }
        });
    }
    // 0 BillingResponseCode.OK
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only an OK result changes the dialog; a cancelled or failed purchase leaves the buttons
        // in place.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            // Hides the buy and close buttons and shows progress while the server request runs.
            commentProgress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            closeDialog.setVisibility(View.GONE);
            susses.setVisibility(View.GONE);
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    Log.e("pay", purchase.getOrderId());
                    // The arguments are session key, Android id and order id, in the order
                    // doInBackground reads them; the order id also goes to the constructor so
                    // onPostExecute can report it.
                    new AttemptCreateConsultation(purchase.getOrderId()).execute(sharedPreferences.getString("KEY_S",""),SharedVoid.getAndroidId(activity),purchase.getOrderId());
                }
            }
        }
    }



    /**
     * Posts one order to the server and, when the server reports success, hands the order id to
     * the listener.
     */
    private class AttemptCreateConsultation extends AsyncTask<String, String, JSONObject> {
        private String payId;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public AttemptCreateConsultation(String id) {
            payId = id;
        }


        @SuppressWarnings("deprecation")
        @Override
        protected JSONObject doInBackground(String... args) {
            String key = args[0];
            String id = args[1];
            String pay = args[2];

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("session", key));
            params.add(new BasicNameValuePair("id", id));
            params.add(new BasicNameValuePair("payId", pay));

            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(activity.getResources().getString(R.string.TITLE_URL)+"/Consultation/createConsultation.php", "POST", params);
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject res) {
            // A null reply, a false susses value or a missing key leads to no callback; only a
            // true susses calls SussesBy.
            if (res != null) {
                Log.e("API", res.toString());
                try {
                    if(res.getBoolean("susses")){
                        onSussesByListener.SussesBy(payId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());

                }
            }
        }
    }

}
