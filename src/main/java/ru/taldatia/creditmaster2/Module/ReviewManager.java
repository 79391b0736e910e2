/*
 * Collects a text review and a star rating for the item Id and posts them to the server.
 * createDialog builds a dialog that cannot be cancelled. Its close icon calls the listener's
 * closeDialog. Its send button, when the text is not empty, shows a progress bar, hides itself and
 * starts AttemptCreateReview with the id, the text, the rating and the stored user id. On the
 * reply, a result of "OK" calls sussesCreateReview, and the hosting activity is finished after
 * that check. The listener must be set before the dialog is used, as both callbacks call it
 * directly.
 */
package ru.taldatia.creditmaster2.Module;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.R;

public class ReviewManager {
    private Activity activity;

    /**
     * Sent as the "id" parameter of the review.
     */
    private String Id;


    /**
     * Set through setOnSussesListener; the close icon and an OK reply call it without checking for
     * null.
     */
    SussesListener onSussesListener;

    JSONParser jsonParser = new JSONParser();

    public ReviewManager(Activity activity,String id){
        this.activity = activity;
        Id = id;
    }

    public void setOnSussesListener(SussesListener onSussesListener) {
        this.onSussesListener = onSussesListener;
    }

    public interface SussesListener{
        void sussesCreateReview();
        void closeDialog();
    }


    public AlertDialog createDialog(){
        AlertDialog dialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialod_review, viewGroup, false);
        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();
        // Back presses and outside taps do nothing; the dialog goes away through the listener or
        // when the activity finishes.
        dialog.setCancelable(false);
        ((ImageView)dialogView.findViewById(R.id.imageView7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSussesListener.closeDialog();
            }
        });
        final EditText editText = (EditText)dialogView.findViewById(R.id.message);
        final RatingBar ratingBar = (RatingBar)dialogView.findViewById(R.id.ratingBar);
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("SETTINGS_S", Context.MODE_PRIVATE);
        ((Button)dialogView.findViewById(R.id.button16)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty message gets an error on the field and nothing is sent; text made only
                // of spaces still counts as filled.
                if(!editText.getText().toString().equals("")){
                    ((ProgressBar)dialogView.findViewById(R.id.progressBar5)).setVisibility(View.VISIBLE);
                    // The rating goes as a float string, so four stars are sent as "4.0"; the
                    // arguments follow the order doInBackground reads them, and the send button is
                    // hidden right after so one tap starts one request.
                    new AttemptCreateReview().execute(Id,editText.getText().toString(),ratingBar.getRating()+"",sharedPreferences.getString("USER_ID_S",""));
                    ((Button)dialogView.findViewById(R.id.button16)).setVisibility(View.GONE);
                }else editText.setError("Заполните поле");
            }
        });
        return dialog;
    }




    private class AttemptCreateReview extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @SuppressWarnings("deprecation")
        @Override
        protected JSONObject doInBackground(String... args) {
            String comp = args[0];
            String message = args[1];
            String rang = args[2];
            String user = args[3];

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("id", comp));
            params.add(new BasicNameValuePair("message", message));
            params.add(new BasicNameValuePair("rang", rang));
            params.add(new BasicNameValuePair("user", user));


            // getting JSON Object
            JSONObject json = jsonParser.makeHttpRequest(activity.getResources().getString(R.string.TITLE_URL)+"/Company/createView.php", "POST", params);
            return json;
        }


        @Override
        protected void onPostExecute(JSONObject res) {
            try {
                // A reply without a "result" key throws JSONException here, which is printed and
                // passed over.
                if(res.getString("result").equals("OK")){
                    onSussesListener.sussesCreateReview();
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            // Runs after the check whether or not the result was OK, closing the activity that
            // showed the dialog.
            activity.finish();

        }
    }



}
