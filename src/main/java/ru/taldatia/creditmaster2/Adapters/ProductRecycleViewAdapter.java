/*
 * Binds a list of ProductClass items to item_product cards. Each row shows an optional header, a
 * title, a message and an optional logo. Tapping the card opens the item's link through an
 * ACTION_VIEW intent. The constructor keeps the caller's list as is, so the adapter reads that
 * list directly and getItemCount follows its size.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taldatia.creditmaster2.Class.ProductClass;
import ru.taldatia.creditmaster2.Module.DownloadImageTask;
import ru.taldatia.creditmaster2.R;

public class ProductRecycleViewAdapter extends RecyclerView.Adapter<ProductRecycleViewAdapter.ProductViewHolder> {
    List<ProductClass> list = new ArrayList<>();
    Context context;

    public ProductRecycleViewAdapter(Context context, List<ProductClass> list) {
        this.context = context;
        this.list = list;
    }



    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product,parent,false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, final int position) {
        // An empty head hides the header. Otherwise the text is set and the view is made visible
        // again, since a recycled row may have hidden it.
        if(list.get(position)!=null)
        {
            if(list.get(position).getHead().equals(""))
            {
                holder.head.setVisibility(View.GONE);
            }
            else {
                holder.head.setText(list.get(position).getHead());
                holder.head.setVisibility(View.VISIBLE);
            }
        }
        // The listener keeps the bind-time position and reads the link only when tapped; Uri.parse
        // turns the link string into the intent's data.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(list.get(position).getLink()));
                context.startActivity(intent);
            }
        });
        // A non-empty logo URL goes to DownloadImageTask with this row's image view, while an
        // empty one hides the image view. Both branches set visibility because rows are reused.
        if(!list.get(position).getLogo().equals(""))
        {
            new DownloadImageTask(holder.imageView)
                    .execute(list.get(position).getLogo());
            holder.imageView.setVisibility(View.VISIBLE);
        }
        else { holder.imageView.setVisibility(View.GONE); }
        holder.title.setText(list.get(position).getName());
        holder.message.setText(list.get(position).getMessage());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the row's views, found once per inflated item_product layout so later binds reuse
     * them.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder{
        public TextView head ,title,message;
        public CardView cardView;
        public ImageView imageView;
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            head  = itemView.findViewById(R.id.textView41);
            title = itemView.findViewById(R.id.textView42);
            message = itemView.findViewById(R.id.textView43);
            cardView = itemView.findViewById(R.id.card);
            imageView = itemView.findViewById(R.id.imageView8);
        }
    }

}
