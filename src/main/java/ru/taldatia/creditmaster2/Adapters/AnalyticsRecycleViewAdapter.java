/*
 * Shows a list of AnalyticsClass items as cards, one item_analice row per entry, with a title, the
 * cost followed by " руб." and a card colour taken from the item. The adapter works on the
 * caller's list object, so later changes to that list appear after a notify call.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taldatia.creditmaster2.Class.AnalyticsClass;
import ru.taldatia.creditmaster2.R;

public class AnalyticsRecycleViewAdapter extends RecyclerView.Adapter<AnalyticsRecycleViewAdapter.AnalyticsViewHolder> {

    /**
     * The empty list is replaced in the constructor, which stores the passed reference rather than
     * a copy.
     */
    List<AnalyticsClass> list = new ArrayList<>();

    public AnalyticsRecycleViewAdapter(List<AnalyticsClass> list) {
        this.list = list;
    }

    @Override
    public AnalyticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_analice, parent, false);
        return new AnalyticsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnalyticsViewHolder holder, int position) {
        holder.title.setText(list.get(position).getTitle());
        // The cost is joined as text, so a cost of 1500 shows as "1500 руб.".
        holder.cost.setText(list.get(position).getCost() + " руб.");
        // Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on any other format, so every item's colour must use one of
        // these.
        holder.cardView.setCardBackgroundColor(Color.parseColor(list.get(position).getColor()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class AnalyticsViewHolder extends RecyclerView.ViewHolder {

        public TextView title, cost;
        public CardView cardView;

        /**
         * The views are looked up once here, when the row is created, and binding then only sets
         * values on them.
         */
        public AnalyticsViewHolder(View inflate) {
            super(inflate);
            title = (TextView) inflate.findViewById(R.id.textView23);
            cost = (TextView) inflate.findViewById(R.id.textView24);
            cardView = (CardView) inflate.findViewById(R.id.caraA);

        }
    }
}
