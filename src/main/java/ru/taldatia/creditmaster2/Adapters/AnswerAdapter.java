/*
 * Shows the answers received for each product as RecyclerView rows built from item_answer.
 * onBindViewHolder fills a row from the AnswerProductList at that position: status text and
 * progress bar, rating text with a colour badge chosen by value, an optional header, and a logo
 * loaded from the product's URL. It also sets a button that opens the product's link through
 * LinkManager. The constructor stores the caller's list reference, so getItemCount and binding
 * follow its current contents.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taldatia.creditmaster2.Class.AnswerProductList;
import ru.taldatia.creditmaster2.Module.DownloadImageTask;
import ru.taldatia.creditmaster2.Module.LinkManager;
import ru.taldatia.creditmaster2.R;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.PaymentViewHolder> {
    List<AnswerProductList> list=new ArrayList<>();
    /* Для каждой строки списка выберите описатели и макет строки */
    class PaymentViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView head;
        public TextView company;
        public TextView status;
        public TextView rating;
        public ImageView imageView;
        public Button go;
        /**
         * Looks the row's views up once, so each bind only sets values.
         */
        public PaymentViewHolder(View view) {
            super(view);
            progressBar=view.findViewById(R.id.progressBar13);
            head = (TextView) view.findViewById(R.id.year);
            company = (TextView) view.findViewById(R.id.textView9);
            status = (TextView) view.findViewById(R.id.textView75);
            rating = (TextView) view.findViewById(R.id.textView10);
            imageView=(ImageView) view.findViewById(R.id.imageView3);
            go=(Button)view.findViewById(R.id.button29);
        }
    }
    /**
     * Used to load the badge drawables and to build the LinkManager for the row button.
     */
    Activity activity;
    public AnswerAdapter(List<AnswerProductList>list,  Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    /**
     * Inflated with the parent for its layout params but not attached, since RecyclerView attaches
     * rows itself.
     */
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_answer, parent, false);
        return new PaymentViewHolder(itemView);

    }
    public void onBindViewHolder(PaymentViewHolder holder, int position) {

        AnswerProductList product=list.get(position);
        // A null entry skips binding, so a recycled row keeps the values of the item it last
        // showed.
        if(product!=null){
            holder.rating.setText(product.getRating());
            holder.company.setText(product.getCompany());
            String status=product.getStatus();
            // "continue" hides the progress bar and sets the status text; any other status shows
            // the layout's pending state again. A null status throws NullPointerException in the
            // String switch.
            switch (status){
                case "continue":
                    holder.progressBar.setVisibility(View.GONE);
                    holder.status.setText("Продолжите на сайте");
                    break;
                default:
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.status.setText("Рассматривается");
            }
            holder.rating.setText(product.getRating());
            // The rating must be a numeric string, or parseDouble throws NumberFormatException.
            // Examples: 4.0 gives rating5, 3.9 and 3.0 give rating3, 2.4 gives rating1.
            double rating=Double.parseDouble(product.getRating());
            if(rating>3.9){
                holder.rating.setBackground(activity.getDrawable(R.drawable.rating5));
            }
            else if(rating<=3.9&&rating>2.4){
                holder.rating.setBackground(activity.getDrawable(R.drawable.rating3));
            }
            else {
                holder.rating.setBackground(activity.getDrawable(R.drawable.rating1));
            }
            // Head must not be null. An empty head hides the header view, and VISIBLE is set again
            // otherwise because rows are recycled.
            if( product.getHead().equals("")){
                holder.head.setVisibility(View.GONE);
            }
            else {
                holder.head.setVisibility(View.VISIBLE);
                holder.head.setText(product.getHead());
            }
            // Each bind starts a new download task for the product's URL into this row's image
            // view.
            new DownloadImageTask(holder.imageView).execute(product.getUrl());
            // The listener is replaced on each bind, so a recycled row opens the link of the
            // product it now shows.
            holder.go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new LinkManager(activity).openLink(product.getId()).show();

                }
            });

        }
    }
    public int getItemCount() {
        return list.size();
    }
}
