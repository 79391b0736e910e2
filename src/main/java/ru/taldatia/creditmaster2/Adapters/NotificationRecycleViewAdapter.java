package ru.taldatia.creditmaster2.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taldatia.creditmaster2.Class.NotificationClass;
import ru.taldatia.creditmaster2.R;

/**
 * Notifications with icon, title and message. NotificationActivity leaves the date only on the
 * first notification of each day, so an empty date hides the date header. A tap starts the item's
 * intent; an item without one ignores taps.
 */
public class NotificationRecycleViewAdapter extends RecyclerView.Adapter<NotificationRecycleViewAdapter.NotificationViewHolder> {

    private ArrayList<NotificationClass> list;
    private Activity activity;

    /**
     * Keeps the caller's list, not a copy, so the caller's changes show after a notify call.
     */
    public NotificationRecycleViewAdapter(Activity activity, ArrayList<NotificationClass> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, final int position) {
        final NotificationClass notification = list.get(position);

        if (notification.getDate() == null || notification.getDate().equals("")) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setText(notification.getDate());
            holder.date.setVisibility(View.VISIBLE);
        }

        // An unknown icon key gives a null drawable, which hides the icon.
        if (notification.getIcon() != null) {
            holder.icon.setImageDrawable(notification.getIcon());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        holder.title.setText(notification.getTitle());
        holder.message.setText(notification.getMessage());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getIntent() != null) {
                    activity.startActivity(notification.getIntent());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView date, title, message;
        ImageView icon;
        CardView cardView;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.notification_date);
            title = itemView.findViewById(R.id.notification_title);
            message = itemView.findViewById(R.id.notification_message);
            icon = itemView.findViewById(R.id.notification_icon);
            cardView = itemView.findViewById(R.id.notification_card);
        }
    }
}
