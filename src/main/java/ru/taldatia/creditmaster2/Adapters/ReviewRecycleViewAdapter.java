/*
 * Binds chat-style review messages to message_item rows. A review whose creator id matches the
 * stored USER_ID_S value or this device's Android id is shown in the own-message bubble. Any other
 * review goes in the other-user block with name, message and avatar. Avatars for other users load
 * through the private DownloadImageTask, and the date line appears only when the review has a
 * date.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ru.taldatia.creditmaster2.Class.ReviewClass;
import ru.taldatia.creditmaster2.Module.SharedVoid;
import ru.taldatia.creditmaster2.R;

public class ReviewRecycleViewAdapter extends RecyclerView.Adapter<ReviewRecycleViewAdapter.ReviewViewHolder> {
    List<ReviewClass> list = new ArrayList<>();
    Activity context;

    public ReviewRecycleViewAdapter(Activity context, List<ReviewClass> list) {
        this.list = list;
        this.context = context;
    }



    @NonNull
    @Override
    public ReviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item,parent,false);
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewViewHolder holder, final int position) {
        // Settings are read on every bind, so a user id saved while the list is open applies to
        // rows bound afterwards. With no stored id the default is an empty string.
        final SharedPreferences settings = context.getSharedPreferences("SETTINGS_S", Context.MODE_PRIVATE);

        if(list.get(position)!=null)
        {
            // A match on either id is enough. Both branches set the visibility of both blocks
            // because a recycled row may have shown the other kind.
            if(list.get(position).getCreatorId().equals(settings.getString("USER_ID_S",""))||list.get(position).getCreatorId().equals(SharedVoid.getAndroidId(context)))//if my
            {
                holder.messageNoUser.setVisibility(View.GONE);
                holder.MyMessage.setVisibility(View.VISIBLE);
                holder.MyMessage.setText(list.get(position).getMessage());

            }
            else {
                holder.messageNoUser.setVisibility(View.VISIBLE);
                holder.MyMessage.setVisibility(View.GONE);
                holder.message.setText(list.get(position).getMessage());
                holder.name.setText(list.get(position).getCreatorName());

                // No download happens for an empty URL or for this one fixed URL. The avatar view
                // then shows the default picture, not one left from the row's earlier review.
                if(!list.get(position).getCreatorIconUrl().equals("")&&!list.get(position).getCreatorIconUrl().equals("https://app.example/PHP/img/pngbarn.png"))
                {
                    // The task tags the avatar view, so only the latest request for this view sets
                    // its image.
                    new DownloadImageTask(holder.avatar)
                            .execute(list.get(position).getCreatorIconUrl());
                }
                else {
                    holder.avatar.setTag(null);
                    holder.avatar.setImageResource(R.drawable.logo);
                }
            }

            // An empty date hides the line. Otherwise the line is shown again, in case a recycled
            // row had it hidden.
            if(list.get(position).getDateCreate().equals("")) {
                holder.date.setVisibility(View.GONE);
            }
            else
            {
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(list.get(position).getDateCreate());
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * On any download or decode failure the result is null, which clears the avatar. The view is
     * tagged with its latest task, so a row rebound to another review drops a late result.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageTask(ImageView imageView) {
            this.imageView = imageView;
            imageView.setTag(this);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream whether decoding succeeds or throws.
            // decodeStream returns null for data it can't decode, which also clears the avatar.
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
        }
    }


    /**
     * Views of one message_item row. message, name and avatar are filled for other users' reviews,
     * MyMessage for the user's own, and date for both.
     */
    class ReviewViewHolder extends RecyclerView.ViewHolder{
        public TextView message,name,date,MyMessage;
        public RelativeLayout messageNoUser;
        ImageView avatar;
        public ReviewViewHolder(@NonNull View itemView) {
            super(itemView);
            message  = itemView.findViewById(R.id.message_body);
            date = itemView.findViewById(R.id.textView13);
            name = itemView.findViewById(R.id.name);
            MyMessage = itemView.findViewById(R.id.textView15);
            messageNoUser = itemView.findViewById(R.id.messageNoUser);
            avatar = itemView.findViewById(R.id.avatar);
        }
    }

}
