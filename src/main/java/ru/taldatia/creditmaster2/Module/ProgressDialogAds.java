/*
 * Wraps a second AlertDialog that holds a banner ad with title and message views, and passes the
 * dialog calls it overrides to that inner dialog. The constructor builds the inner dialog from its
 * layout. setTitle and setMessage keep the text and write it into those views, while
 * setCancelable, show and dismiss act on the inner dialog. show loads a new ad each time before
 * showing.
 */
package ru.taldatia.creditmaster2.Module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import ru.taldatia.creditmaster2.R;

public class ProgressDialogAds extends AlertDialog {
    private Activity activity;

    private String Title;
    private String Message;

    private boolean Cancelable;

    /**
     * The dialog that is actually on screen; show and dismiss act on it rather than on this
     * object.
     */
    private AlertDialog dialog;
    private TextView title;
    private TextView message;
    private AdView mAdView;
    private static final String blockId = "adf-335671/1135281";
    /**
     * Built once per instance and reused on every show.
     */
    AdRequest adRequest = new AdRequest.Builder().build();
    public ProgressDialogAds(Activity activity) {
        super(activity);
        this.activity = activity;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_progress_ads, viewGroup, false);
        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();
        mAdView =  dialogView.findViewById(R.id.banner_view);
        mAdView.setBlockId(blockId);
        mAdView.setAdSize(AdSize.BANNER_300x300);
        title   = (TextView) dialogView.findViewById(R.id.textView69);
        message = (TextView) dialogView.findViewById(R.id.textView70);
    }

    public String getTitle() {
        return Title;
    }

    /**
     * Takes a String, so calls with a String reach this method and fill the layout's title view
     * rather than the outer dialog's own title.
     */
    public void setTitle(String title) {
        this.Title = title;
        this.title.setText(title);
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
        this.message.setText(message);
    }


    @Override
    public void setCancelable(boolean cancelable) {
        Cancelable = cancelable;
        dialog.setCancelable(Cancelable);
    }

    @Override
    public void show() {
        // The ad is requested on each show, not at construction.
        mAdView.loadAd(adRequest);
        dialog.show();
    }


    @Override
    public void dismiss() {
        dialog.dismiss();
    }
}
