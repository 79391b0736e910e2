/*
 * Shows lender offers from a list of CompanyProductClass items in item_loan cards, each with a
 * logo, a name, a rating badge and a list of check-marked feature lines. Loan items also show the
 * expected interest and the total for the amount and days held by the adapter. Day and Cost are
 * parsed from text in the constructor or by setDay and setCost, and they feed every loan row's
 * calculation. Logos load through the inner DownloadImageTask, which caches the bitmap on the item
 * so later binds reuse it. The details button logs an openMFO analytics event and opens
 * ProductActivity; the other button shows the dialog LinkManager builds for the item's id.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Class.CompanyProductClass;
import ru.taldatia.creditmaster2.Module.LinkManager;
import ru.taldatia.creditmaster2.ProductActivity;
import ru.taldatia.creditmaster2.R;

public class ProductSelectRecycleViewAdapter extends RecyclerView.Adapter<ProductSelectRecycleViewAdapter.ItemViewHolder> {

    private ArrayList<CompanyProductClass> arrayList;
    private Activity context;

    /**
     * Term in days and borrowed amount. Each is 0.0 when the text given for it can't be parsed as
     * a number.
     */
    private Double Day, Cost;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Resetting to 0.0 before parsing means text like "abc" gives 0, not the previous value.
     * Nothing here notifies the adapter, so shown rows change only when they are bound again.
     */
    public void setDay(String day){
        Day=0.0; try {
            Day = Double.parseDouble(day);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rule as setDay: unparsable text leaves the amount at 0.0.
     */
    public void setCost(String cost){
        Cost=0.0; try {
            Cost = Double.parseDouble(cost);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * sDay and sCost are parsed separately, each with its own catch, so a bad day string still
     * keeps a good amount.
     */
    public ProductSelectRecycleViewAdapter(Activity context, ArrayList<CompanyProductClass> arrayList, String sDay, String sCost) {
        this.context = context;
        this.arrayList = arrayList;
        this.Day = 0.0;
        this.Cost = 0.0;
        try {
            Day = Double.parseDouble(sDay);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            Cost = Double.parseDouble(sCost);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loan,parent,false);
        return new ItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        if(arrayList.get(position) != null) {
            final CompanyProductClass company = arrayList.get(position);
            // With no cached bitmap, a download starts and tags the logo view with that task. With
            // a cached one, the tag is cleared first, so an older task still running for this
            // recycled view can't replace the cached image.
            if(arrayList.get(position).getImage()==null)
            {
                new DownloadImageTask(holder.logo, company).execute(company.getImageUrl());
            }
            else {
                holder.logo.setTag(null);
                holder.logo.setImageBitmap(arrayList.get(position).getImage());
            }
            holder.title.setText(arrayList.get(position).getNameCompany());
            // The instance is fetched on every bind and kept in the field for the details button's
            // listener.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Types other than these two leave the three amount views unchanged. The job type also
            // hides the details button and relabels the other; the loan type sets both back, as
            // the row may have shown a job before.
            switch (arrayList.get(position).getType())
            {
                case "Работа":
                    holder.now.setText("Заполнить анкету");
                    holder.go.setVisibility(View.GONE);
                    holder.costOll.setText(arrayList.get(position).getMessage());
                    break;
                case "Заем":
                    holder.now.setText("Получить");
                    holder.go.setVisibility(View.VISIBLE);
                    // The amount prints in whole rubles, like the sums below: 5000.0 gives "5000".
                    holder.costOll.setText("Берем:\n"+Math.round(Cost)+" РУБ.");

                    // Simple daily interest: Cost × percent / 100 × Day. For 10000 rubles at 1 per
                    // cent over 30 days, sum is 10000 × 1 / 100 × 30 = 3000, and the total below
                    // is 13000.
                    Double sum = Cost * arrayList.get(position).getPercent() / 100.0 * Day;

                    holder.percent.setText("Ожидаемые %*:\n"+Math.round(sum)+" РУБ.");

                    Double allSum = Cost+sum;

                    holder.oll.setText("Итого:\n"+Math.round(allSum)+" РУБ.");
                    break;
            }


            // The double rating is turned into text by concatenation with an empty string.
            holder.rang.setText(arrayList.get(position).getRating()+"");

            double rat = arrayList.get(position).getRating();

            // Badge thresholds: above 3.9 uses rating5, above 2.4 uses rating3, anything else uses
            // rating1. So 4.0 gives rating5, 3.9 gives rating3 and 2.4 gives rating1.
            if(rat>3.9)
            {
                holder.rang.setBackground(context.getDrawable(R.drawable.rating5));
            }
            else if(rat>2.4)
            {
                holder.rang.setBackground(context.getDrawable(R.drawable.rating3));
            }
            else
            {
                holder.rang.setBackground(context.getDrawable(R.drawable.rating1));
            }



            try {
                // Old feature lines are removed first because the layout is recycled. Each JSON
                // object's text field becomes one line. A JSONException stops the loop and keeps
                // the lines added so far.
                holder.gridView.removeAllViews();
                for (int i = 0; i< company.getGreedInfo().length(); i++) {
                    JSONObject myJsonObject =company.getGreedInfo().getJSONObject(i);
                    holder.gridView.addView(addTextView(myJsonObject.getString("text")));//adding textview one by one
                }
            } catch (JSONException e) {
            }

            // The analytics bundle and the intent extras both come from the item at the position
            // captured when the row was bound.
            holder.go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Bundle bundle = new Bundle();
                    bundle.putString("company", arrayList.get(position).getNameCompany()+"");
                    mFirebaseAnalytics.logEvent("openMFO", bundle);



                    context.startActivity(new Intent(context, ProductActivity.class)
                            .putExtra("id",arrayList.get(position).getId())
                            .putExtra("name", arrayList.get(position).getNameCompany())
                            .putExtra("background",company.getBackground()));
                }
            });

            holder.now.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is made non-cancelable, so the back key or a tap outside it won't
                    // close it.
                    AlertDialog dialog = new LinkManager(context).openLink(company.getId());
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }
    }

    /**
     * Builds one full-width feature line: 18sp text in the intro_text_title colour, with a check
     * icon drawn to its left.
     */
    TextView addTextView(String text) {
        TextView txt = new TextView(context);
        txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        txt.setText(text);
        txt.setTextColor(context.getResources().getColor(R.color.intro_text_title));
        txt.setTextSize(18);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_check_24, 0, 0, 0);

        return txt;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    /**
     * Downloads one image off the UI thread. onPostExecute runs on the UI thread, sets the view
     * and stores the bitmap on the item; the bitmap is null after any failure. The view is tagged
     * with its latest task, so a row rebound to another item drops a late result.
     */
    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        CompanyProductClass product;

        public DownloadImageTask(ImageView imageView, CompanyProductClass product) {
            this.imageView = imageView;
            this.product = product;
            imageView.setTag(this);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            if (imageView.getTag() == this) {
                imageView.setImageBitmap(result);
            }
            // The bitmap is stored on the item even when the view has moved on, so the next bind
            // of that item takes the cached branch. A failed download stores null, so a later bind
            // tries again.
            product.setImage(result);
        }
    }

    /**
     * Views of one item_loan row; gridView is the LinearLayout that holds the feature lines.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;

        private TextView title,costOll,percent, oll, rang;
        ImageView logo;
        Button go, now;
        LinearLayout gridView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.textView9);
            logo=itemView.findViewById(R.id.imageView3);
            costOll=itemView.findViewById(R.id.textView12);
            percent=itemView.findViewById(R.id.textView13);
            oll=itemView.findViewById(R.id.textView14);
            rang = itemView.findViewById(R.id.textView10);
            go = itemView.findViewById(R.id.button3);
            now = itemView.findViewById(R.id.button8);

            gridView = itemView.findViewById(R.id.greedIfo);
        }
    }
}
