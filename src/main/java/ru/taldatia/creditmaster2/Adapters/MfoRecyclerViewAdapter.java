package ru.taldatia.creditmaster2.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taldatia.creditmaster2.Class.MFOClass;
import ru.taldatia.creditmaster2.LoanActivity;
import ru.taldatia.creditmaster2.Module.DownloadImageTask;
import ru.taldatia.creditmaster2.Module.SharedVoid;
import ru.taldatia.creditmaster2.R;
import ru.taldatia.creditmaster2.WebActivity;

/**
 * Loan offers of CalculatorActivity on item_loan cards: logo, name, rating, the amount, the
 * expected interest and the total for the item's cost, days and daily percent. "Подробнее" opens
 * the company screen, "Получить" opens the offer link in WebActivity.
 */
public class MfoRecyclerViewAdapter extends RecyclerView.Adapter<MfoRecyclerViewAdapter.MfoViewHolder> {

    private ArrayList<MFOClass> arrayList;
    private Activity context;

    /**
     * Keeps the caller's list, not a copy, so the caller's changes show after a notify call.
     */
    public MfoRecyclerViewAdapter(Activity context, ArrayList<MFOClass> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public MfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loan, parent, false);
        return new MfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MfoViewHolder holder, final int position) {
        final MFOClass mfo = arrayList.get(position);

        holder.title.setText(mfo.getName());
        // The logo is fetched again on every bind.
        holder.logo.setImageBitmap(null);
        new DownloadImageTask(holder.logo).execute(mfo.getIcon());

        // Simple daily interest, as in ProductSelectRecycleViewAdapter: cost 10000, percent 1,
        // 10 days give 1000 of interest and 11000 in total.
        double sum = mfo.getCost() * mfo.getPercent() / 100.0 * mfo.getDays();
        holder.costOll.setText("Берем:\n" + Math.round(mfo.getCost()) + " РУБ.");
        holder.percent.setText("Ожидаемые %*:\n" + Math.round(sum) + " РУБ.");
        holder.oll.setText("Итого:\n" + Math.round(mfo.getCost() + sum) + " РУБ.");

        SharedVoid.rangManager(context, holder.rang, String.valueOf(mfo.getRating()));

        holder.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, LoanActivity.class)
                        .putExtra("id", mfo.getCompanyId())
                        .putExtra("name", mfo.getName()));
            }
        });

        holder.now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, WebActivity.class)
                        .putExtra("url", mfo.getLink()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class MfoViewHolder extends RecyclerView.ViewHolder {
        TextView title, costOll, percent, oll, rang;
        ImageView logo;
        Button go, now;

        public MfoViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView9);
            logo = itemView.findViewById(R.id.imageView3);
            costOll = itemView.findViewById(R.id.textView12);
            percent = itemView.findViewById(R.id.textView13);
            oll = itemView.findViewById(R.id.textView14);
            rang = itemView.findViewById(R.id.textView10);
            go = itemView.findViewById(R.id.button3);
            now = itemView.findViewById(R.id.button8);
        }
    }
}
