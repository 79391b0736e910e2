/*
 * Lists promo codes with company name and description, filters them by company name, and passes
 * button taps to a listener the screen registers. The constructor keeps the caller's list as the
 * shown list and copies its items into copyList, which filter treats as the full set.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taldatia.creditmaster2.Class.PromocodClass;
import ru.taldatia.creditmaster2.R;

public class PromoCodAdapter extends RecyclerView.Adapter<PromoCodAdapter.PromoCodAdapterViewHolder> {
    List<PromocodClass> list = new ArrayList<>();
    Activity activity;
    private List<PromocodClass> copyList;

    /**
     * Must be set through setOnClickShowListener before any button is tapped, since onClick calls
     * it without a check.
     */
    onClickShow onClickShowListener;

    public PromoCodAdapter(Activity activity,List<PromocodClass> list) {
        this.list = list;
        this.activity = activity;
        copyList = new ArrayList<>();
        copyList.addAll(list);
    }

    public interface onClickShow{
        void viewOnClick(int position);
    }

    public void setOnClickShowListener(onClickShow onClickShowListener) {
        this.onClickShowListener = onClickShowListener;
    }

    @NonNull
    @Override
    public PromoCodAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promocod,parent,false);
        return new PromoCodAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromoCodAdapterViewHolder holder, final int position) {
        holder.title.setText(list.get(position).getCompanyName());
        holder.descriotion.setText(list.get(position).getDescription());
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the bind-time index into the current, possibly filtered,
                // list, not into copyList.
                onClickShowListener.viewOnClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PromoCodAdapterViewHolder extends RecyclerView.ViewHolder{
        public TextView title,descriotion;
        public Button button;
        public PromoCodAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            title =  itemView.findViewById(R.id.textView47);
            descriotion =  itemView.findViewById(R.id.textView48);
            button =  itemView.findViewById(R.id.button21);
        }
    }
    /**
     * Clears the shown list, which is the caller's own list, and refills it from copyList. An
     * empty query restores all items; any other query keeps names that contain it, ignoring case,
     * so "ab" matches "Abc". Items added to the caller's list after construction are not in
     * copyList, so they drop out here.
     */
    public void filter(String query) {
        list.clear();
        if(query.isEmpty()){
            list.addAll(copyList);
        } else{
            for(PromocodClass company: copyList){
                if(company.getCompanyName().toLowerCase().contains(query.toLowerCase())){
                    list.add(company);
                }
            }
        }
        notifyDataSetChanged();
    }
}
