/*
 * Shows a vertical list of sections, each with a label, a show-all control and its own nested
 * RecyclerView of items. On every bind, the nested list gets a layout manager chosen by the
 * section's type and a new ItemRecyclerViewAdapter over the section's item list. The show-all
 * control starts the section's intent when it has one. An empty label turns the section into an
 * animated header without that control.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taldatia.creditmaster2.Module.SectionModel;
import ru.taldatia.creditmaster2.R;

public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewAdapter.SectionViewHolder> {
    private ArrayList<SectionModel> sectionModelArrayList;


    private Activity context;

    public SectionRecyclerViewAdapter(Activity context, ArrayList<SectionModel> sectionModelArrayList) {
        this.context = context;
        this.sectionModelArrayList  = sectionModelArrayList;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.section_custom_row_layout, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SectionViewHolder holder, final int position) {
        final SectionModel sectionModel = sectionModelArrayList.get(position);
        holder.sectionLabel.setText(sectionModel.getSectionLabel());

        // Fixed size tells RecyclerView that the inner list's size doesn't depend on its contents.
        // Nested scrolling is turned off so the inner list doesn't take scroll gestures from the
        // outer one.
        holder.itemRecyclerView.setHasFixedSize(true);
        holder.itemRecyclerView.setNestedScrollingEnabled(false);

        // A type outside the three cases leaves whatever layout manager the recycled row had, or
        // none on a fresh row. GRID lays items out in 3 columns.
        switch(sectionModelArrayList.get(position).getType()){
            case LINEAR_VERTICAL:
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                holder.itemRecyclerView.setLayoutManager(linearLayoutManager);
                break;
            case LINEAR_HORIZONTAL:
                LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.itemRecyclerView.setLayoutManager(linearLayoutManager1);
                break;
            case GRID:
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context , 3);
                holder.itemRecyclerView.setLayoutManager(gridLayoutManager);
                break;
        }

        // A new adapter is built on every bind, so the inner list shows this section's items even
        // when the row was recycled from another section.
        ItemRecyclerViewAdapter itemRecyclerViewAdapter = new ItemRecyclerViewAdapter(context, sectionModel.getItemArrayList());
        holder.itemRecyclerView.setAdapter(itemRecyclerViewAdapter);

        holder.showAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a section without an intent, the control does nothing.
                if(sectionModelArrayList.get(position).getIntent() != null) {
                    context.startActivity(sectionModelArrayList.get(position).getIntent());
                }
            }
        });

        // A section with an empty label hides show-all and gives its label the login_title_loop
        // animation; a labelled one shows both as they were.
        if(sectionModel.getSectionLabel().equals("")) {

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.login_title_loop);

            holder.showAllButton.setVisibility(View.GONE);
            holder.sectionLabel.setAnimation(animation);
        }
        else {
            holder.showAllButton.setVisibility(View.VISIBLE);
            holder.sectionLabel.clearAnimation();
        }
    }

    @Override
    public int getItemCount() {
        return sectionModelArrayList.size();
    }

    /**
     * Views of one section_custom_row_layout row, found once per inflated layout.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder{

        private TextView showAllButton, sectionLabel;
        private RecyclerView itemRecyclerView;

        public SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            sectionLabel = (TextView) itemView.findViewById(R.id.section_label);
            showAllButton = (TextView) itemView.findViewById(R.id.section_show_all_button);
            itemRecyclerView = (RecyclerView) itemView.findViewById(R.id.item_recycler_view);
        }
    }
}
