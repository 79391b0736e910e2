package ru.taldatia.creditmaster2.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taldatia.creditmaster2.Class.PaymentUser;
import ru.taldatia.creditmaster2.R;

/**
 * Payments of MyLoanActivity: note and cost on a card, under a date header. MyLoanActivity blanks
 * the date of every payment after the first one of that day, so an empty date hides the header.
 * Taps are handled by the screen's RecyclerItemClickListener, not here.
 */
public class PaymentUserAdapter extends RecyclerView.Adapter<PaymentUserAdapter.PaymentViewHolder> {
    List<PaymentUser> list = new ArrayList<>();

    /**
     * Keeps the caller's list, not a copy, so the caller's changes show after a notify call.
     */
    public PaymentUserAdapter(List<PaymentUser> list) {
        this.list = list;
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_user, parent, false);
        return new PaymentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position) {
        PaymentUser payment = list.get(position);
        if (payment.getDateCreate() == null || payment.getDateCreate().equals("")) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setText(payment.getDateCreate());
            holder.date.setVisibility(View.VISIBLE);
        }
        holder.note.setText(payment.getNote());
        // Appends the ruble label, as the analytics cards do: "1500" shows as "1500 руб.".
        holder.cost.setText(payment.getCost() + " руб.");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PaymentViewHolder extends RecyclerView.ViewHolder {
        public TextView date, note, cost;

        public PaymentViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.payment_user_date);
            note = (TextView) view.findViewById(R.id.payment_user_note);
            cost = (TextView) view.findViewById(R.id.payment_user_cost);
        }
    }
}
