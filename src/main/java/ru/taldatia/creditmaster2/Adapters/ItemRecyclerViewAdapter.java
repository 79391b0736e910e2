package ru.taldatia.creditmaster2.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taldatia.creditmaster2.Class.ItemModel;
import ru.taldatia.creditmaster2.Module.DownloadImageTask;
import ru.taldatia.creditmaster2.ProductActivity;
import ru.taldatia.creditmaster2.R;

/**
 * Inner list of one section. A null item is a loading cell; an item with a big image is a hot
 * offer; an item with a title is a menu cell (a grid cell, or a row in a vertical list); any other
 * item is an article card. A tap starts the item's intent, or ProductActivity for an offer that has
 * an id and no intent.
 */
public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> {

    private static final int TYPE_LOAD = 0;
    private static final int TYPE_GRID = 1;
    private static final int TYPE_ROW = 2;
    private static final int TYPE_OFFER = 3;
    private static final int TYPE_NEWS = 4;

    private ArrayList<ItemModel> arrayList;
    private Activity context;
    private RecyclerView recyclerView;

    /**
     * Keeps the caller's list, not a copy. The list may hold nulls, shown as loading cells.
     */
    public ItemRecyclerViewAdapter(Activity context, ArrayList<ItemModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The section sets its layout manager before the adapter, so it is known here.
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        ItemModel item = arrayList.get(position);
        if (item == null) {
            return TYPE_LOAD;
        }
        if (item.getBigImage() != null) {
            return TYPE_OFFER;
        }
        if (item.getTitle() != null && !item.getTitle().equals("")) {
            // GridLayoutManager extends LinearLayoutManager, so it is checked first.
            if (recyclerView != null && !(recyclerView.getLayoutManager() instanceof GridLayoutManager)
                    && recyclerView.getLayoutManager() instanceof LinearLayoutManager
                    && ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
                return TYPE_ROW;
            }
            return TYPE_GRID;
        }
        return TYPE_NEWS;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case TYPE_ROW:
                layout = R.layout.item_section_row;
                break;
            case TYPE_OFFER:
                layout = R.layout.item_section_offer;
                break;
            case TYPE_NEWS:
                layout = R.layout.item_section_news;
                break;
            default:
                layout = R.layout.item_section_grid;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        final ItemModel item = arrayList.get(position);

        if (item == null) {
            // Loading cell: grey pulsing block, no icon, no text, no tap.
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.content.setBackground(context.getDrawable(R.drawable.text_view_load));
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.login_title_loop);
            holder.content.startAnimation(animation);
            holder.icon.setVisibility(View.GONE);
            holder.title.setText("");
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.cardView.setCardBackgroundColor(Color.parseColor(item.getBackground()));

        switch (getItemViewType(position)) {
            case TYPE_GRID:
            case TYPE_ROW:
                holder.title.setText(item.getTitle());
                if (item.getIcon() != null) {
                    holder.icon.setImageDrawable(item.getIcon());
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
                break;
            case TYPE_OFFER:
                holder.title.setText(item.getName());
                holder.description.setText(item.getDescription());
                holder.bigImage.setImageBitmap(null);
                new DownloadImageTask(holder.bigImage).execute(item.getBigImage());
                break;
            case TYPE_NEWS:
                holder.title.setText(item.getName());
                break;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getIntent() != null) {
                    context.startActivity(item.getIntent());
                } else if (item.getId() != null) {
                    // Hot offers carry a product id and the colour the product screen is themed with.
                    context.startActivity(new Intent(context, ProductActivity.class)
                            .putExtra("id", item.getId())
                            .putExtra("background", item.getBackground()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        LinearLayout content;
        ImageView icon, bigImage;
        TextView title, description;

        /**
         * Views a layout lacks stay null: icon only in grid and row cells, bigImage and
         * description only in offers.
         */
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.section_item_card);
            content = itemView.findViewById(R.id.section_item_content);
            icon = itemView.findViewById(R.id.section_item_icon);
            bigImage = itemView.findViewById(R.id.section_item_big_image);
            title = itemView.findViewById(R.id.section_item_title);
            description = itemView.findViewById(R.id.section_item_description);
        }
    }
}
