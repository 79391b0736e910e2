/*
 * Shows the user's loan payments in two tabs, unpaid and paid, above a horizontal strip of
 * analytics cards, and lets the user add, edit or mark payments paid on a remote server. Each
 * server call runs in one of four inner AsyncTask classes that post the stored session key and the
 * device ANDROID_ID. Each well-formed reply carries three arrays, and these rebuild all three
 * lists through the update methods. During a write, the content layout is hidden behind the
 * progress bar until the task's onPostExecute restores it. Adding a payment waits for a rewarded
 * ad whenever one has loaded.
 */
package ru.taldatia.creditmaster2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Adapters.AnalyticsRecycleViewAdapter;
import ru.taldatia.creditmaster2.Adapters.PaymentUserAdapter;
import ru.taldatia.creditmaster2.Class.AnalyticsClass;
import ru.taldatia.creditmaster2.Class.PaymentUser;
import ru.taldatia.creditmaster2.Module.DateInputMask;
import ru.taldatia.creditmaster2.Module.JSONParser;
import ru.taldatia.creditmaster2.Module.RecyclerItemClickListener;
import ru.taldatia.creditmaster2.Module.SharedVoid;

/**
 * Holds the state that the dialogs and nested tasks share: the backing lists, the shared Calendar,
 * the current RewardedAd and the reward flag. The AsyncTask classes are inner (non-static)
 * classes, so they reach these fields and the activity's resources directly.
 */
public class MyLoanActivity extends AppCompatActivity {

    /**
     * Two tabs are built in onCreate: tag1 holds the unpaid list and tag2 the paid history.
     */
    TabHost tabHost;
    /**
     * Opens the new-payment dialog. The code only ever sets it VISIBLE, from a rewarded-ad load
     * callback, so before that its visibility comes from the layout.
     */
    FloatingActionButton add;
    /**
     * listPayment shows unpaid payments and is the only list that reacts to taps; history shows
     * paid ones.
     */
    RecyclerView listPayment, history;
    SharedPreferences sharedPreferences;
    ProgressBar progressBar;
    /**
     * One parser instance is shared by all four tasks, each of which calls makeHttpRequest on it
     * from its background thread.
     */
    JSONParser jsonParser = new JSONParser();
    PaymentUserAdapter adapter, adapter2;
    /**
     * These are the list objects handed to adapter and adapter2 in onCreate. The update methods
     * clear and refill them in place and then notify the adapters.
     */
    List<PaymentUser> newPayment = new ArrayList<>(), historyPayment = new ArrayList<>();
    /**
     * Day/month/year text format used in the date field of both dialogs and for the picker result.
     * Text in this form is what SharedVoid.parseDateToSQL receives.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Single Calendar shared by the add and edit dialogs. The edit dialog loads the chosen
     * payment's date into it and neither dialog resets it, so a picker opens on whatever date
     * either dialog set last.
     */
    Calendar dateAndTime = Calendar.getInstance();
    /**
     * Read once in onCreate and sent with every request next to the session key.
     */
    String android_id;
    /**
     * Main content container; it is hidden while a write request runs and shown again from the
     * task's onPostExecute.
     */
    RelativeLayout relativeLayout;
    /**
     * Replaced by a fresh instance in createPayment after each submission, so the next add can
     * show a new ad.
     */
    private RewardedAd rewardedAd;
    /**
     * Set by onUserEarnedReward and read by onRewardedAdClosed, which resets it before creating
     * the payment. Because it is a field, it outlives the dialog that set it.
     */
    boolean done = false;
    /**
     * Block id given to the banner before its first load in onCreate.
     */
    private static final String blockId = "YOUR_YANDEX_BLOCK_ID";
    /**
     * Empty-state cards; each update method shows its card when the rebuilt list has no items and
     * hides it otherwise.
     */
    CardView noDataNew, noDataHistory;
    RecyclerView analyticsView;

    /**
     * Backing list for the analytics strip, refilled in place by updateListAnalysis.
     */
    List<AnalyticsClass> analyticsList = new ArrayList<>();
    AnalyticsRecycleViewAdapter analyticsAdapter;

    private AdView yandexAds;

    /**
     * Wires the screen in this order: banner, toolbar, the three RecyclerViews and their adapters,
     * the first rewarded ad, the tabs, the add button, then the initial AttemptDownload and the
     * tap listener. The adapters and list fields are set up before the download starts, so its
     * reply has somewhere to go.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Мои займы");

        setContentView(R.layout.activity_my_loan);

        // The banner gets its block id and a fixed 320x50 size before loadAd, and the request is
        // built with no extra options.
        yandexAds = findViewById(R.id.ad_view);
        yandexAds.setBlockId(blockId);
        yandexAds.setAdSize(AdSize.BANNER_320x50);
        AdRequest adRequest = new AdRequest.Builder().build();
        yandexAds.loadAd(adRequest);

        // The toolbar's up arrow simply finishes the activity.
        Toolbar toolbar = findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noDataNew = findViewById(R.id.noDataNew);

        relativeLayout = findViewById(R.id.ollVew);
        listPayment = findViewById(R.id.listPayment);
        noDataHistory = findViewById(R.id.noDataHistory);
        history = findViewById(R.id.listPaymentHistory);

        // The analytics cards scroll horizontally. The two payment lists use the default vertical
        // LinearLayoutManager.
        analyticsView = findViewById(R.id.cards);
        analyticsAdapter = new AnalyticsRecycleViewAdapter(analyticsList);
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(MyLoanActivity.this, LinearLayoutManager.HORIZONTAL, false);
        analyticsView.setLayoutManager(horizontalLayoutManager);
        analyticsView.setItemAnimator(new DefaultItemAnimator());
        analyticsView.setAdapter(analyticsAdapter);


        // adapter serves the unpaid tab and adapter2 the paid history. Both wrap the list fields
        // that the update methods refill.
        adapter = new PaymentUserAdapter(newPayment);
        adapter2 = new PaymentUserAdapter(historyPayment);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        listPayment.setLayoutManager(mLayoutManager);
        listPayment.setItemAnimator(new DefaultItemAnimator());

        history.setLayoutManager(new LinearLayoutManager(this));
        history.setItemAnimator(new DefaultItemAnimator());
        history.setAdapter(adapter2);

        listPayment.setAdapter(adapter);

        progressBar = findViewById(R.id.progressBar3);
        // KEY_S holds the session value sent to the server. When it is absent, an empty string is
        // sent instead.
        sharedPreferences = getSharedPreferences("SETTINGS_S", Context.MODE_PRIVATE);

        // The load callback reveals the add button. A failed load does nothing, so the button then
        // keeps its layout visibility.
        rewardedAd = new RewardedAd(this,
                getString(R.string.app_id_add_rewarded));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                add.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build(), adLoadCallback);

        // setup must run before addTab because this TabHost is looked up by id rather than being
        // hosted by a TabActivity.
        tabHost = findViewById(R.id.tabHost2);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("tag1");
        tabSpec.setContent(R.id.tab1);
        tabSpec.setIndicator("Ожидают оплату");

        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("tag2");
        tabSpec.setContent(R.id.tab2);
        tabSpec.setIndicator("Оплачено");

        tabHost.addTab(tabSpec);

        // This identifier goes into every request as android_id.
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Each tap builds a fresh dialog with its own fields and callbacks. Only the shared
        // dateAndTime and done fields carry over from an earlier dialog.
        add = findViewById(R.id.floatingActionButton);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activityContext = MyLoanActivity.this;
                AlertDialog.Builder alertadd = new AlertDialog.Builder(activityContext);
                ViewGroup viewGroup = findViewById(android.R.id.content);
                final View dialogView = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_new_payment, viewGroup, false);
                alertadd.setView(dialogView);
                final AlertDialog alertDialog = alertadd.create();
                alertDialog.show();

                // The field starts at today's date in sdf form. dateAndTime is not reset here, so
                // the picker can open on a different date than the field shows.
                final EditText dateInput = dialogView.findViewById(R.id.datePayment);
                new DateInputMask(dateInput);
                dateInput.setText(sdf.format(new Date()));

                dateInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DatePickerDialog(MyLoanActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // Only year, month and day are changed. The time left in
                                // dateAndTime does not matter, because sdf prints the date alone.
                                dateAndTime.set(Calendar.YEAR, year);
                                dateAndTime.set(Calendar.MONTH, monthOfYear);
                                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                String showDate = sdf.format(dateAndTime.getTimeInMillis());
                                dateInput.setText(showDate);

                            }
                        },
                                dateAndTime.get(Calendar.YEAR),
                                dateAndTime.get(Calendar.MONTH),
                                dateAndTime.get(Calendar.DAY_OF_MONTH))
                                .show();
                    }
                });

                final EditText nameLoan = dialogView.findViewById(R.id.nameLoan);
                final EditText cost = dialogView.findViewById(R.id.costDeal);
                Button button = dialogView.findViewById(R.id.button6);

                // Reward flow: show opens the ad, onUserEarnedReward sets done, and
                // onRewardedAdClosed reads it. The text fields are read when the ad closes, not
                // when Save was pressed.
                RewardedAdCallback adCallback = new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        // Ad opened.
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        // If the ad closes without a reward, a toast asks the user to watch the ad
                        // or register, and the dialog stays open because createPayment, which
                        // dismisses it, is not called.
                        if (done) {
                            // The reward counts for this one payment only.
                            done = false;
                            createPayment(alertDialog, nameLoan.getText().toString(), SharedVoid.parseDateToSQL(dateInput.getText().toString()), cost.getText().toString());
                        } else
                            Toast.makeText(activityContext, "Для добавления данных просмотрите рекламу или зарегистрируйтесь.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        done = true;
                    }

                    @Override
                    public void onRewardedAdFailedToShow(AdError adError) {
                        // Ad failed to display.
                    }
                };

                // Save requires both cost and name to pass SharedVoid.checkEditText. With a loaded
                // ad, creation waits for the reward flow. Without one, the payment is created
                // straight away, so a failed ad load does not block adding.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<EditText> edList = new ArrayList<>();
                        edList.add(cost);
                        edList.add(nameLoan);

                        if (SharedVoid.checkEditText(edList)) {
                            if (rewardedAd.isLoaded()) {
                                rewardedAd.show(activityContext, adCallback);
                            } else
                                createPayment(alertDialog, nameLoan.getText().toString(), SharedVoid.parseDateToSQL(dateInput.getText().toString()), cost.getText().toString());
                        }
                    }
                });

                // Cancel closes the dialog without any request.
                dialogView.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

            }
        });

        // Initial fill of all three lists. AttemptDownload makes the content visible only if this
        // succeeds.
        new AttemptDownload().execute(sharedPreferences.getString("KEY_S", ""), android_id);

        // position is used as an index into newPayment by actionDialog. A long press does nothing.
        listPayment.addOnItemTouchListener(new RecyclerItemClickListener(MyLoanActivity.this, listPayment ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                actionDialog(MyLoanActivity.this, position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    /**
     * Starts loading the next rewarded ad, hides the content behind the progress bar, posts the
     * new payment and dismisses the dialog at once, without waiting for the reply. date is already
     * the output of SharedVoid.parseDateToSQL.
     */
    void createPayment(AlertDialog alertDialog, String name, String date, String costPayment) {
        // The previous ad object is dropped and a new one loaded on every call, including when no
        // ad was shown for this payment.
        rewardedAd = new RewardedAd(this,
                getString(R.string.app_id_add_rewarded));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                add.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build(), adLoadCallback);

        // Content is hidden while the request runs; AttemptAddPayment shows it again when the
        // reply comes.
        relativeLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The empty card is hidden so it does not sit next to the spinner. updateListPayment sets
        // it again once the reply arrives.
        noDataNew.setVisibility(View.GONE);

        // The argument order must match AttemptAddPayment.doInBackground: session, android_id,
        // name, date, cost.
        new AttemptAddPayment().execute(sharedPreferences.getString("KEY_S", ""), android_id, name, date, costPayment);
        alertDialog.dismiss();
    }

    /**
     * Rebuilds the unpaid list from the server array, keeping server order. Each element needs id,
     * datePayment, cost and name. A missing key throws a JSONException to the calling task, which
     * shows the ERROR_JSON snackbar.
     */
    public void updateListPayment(JSONArray event_array) throws JSONException {
        newPayment.clear();

        for (int i = 0; i < event_array.length(); i++) {
            JSONObject jsonObjectDog = event_array.getJSONObject(i);
            // datePayment arrives as yyyy-MM-dd HH:mm. Only its date part is displayed, as a long
            // date in the Russian locale.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try {
                date = sdf2.parse(jsonObjectDog.getString("datePayment"));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            String showDate;
            Locale localeBylanguageTag = new Locale("ru");
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, localeBylanguageTag);
            showDate = dateFormat.format(date);
            // Grouping by day: if any item already added has the same date text, this item's date
            // is blanked, so only the first payment of each day shows it. For payments A, B and C
            // on one day, A keeps the date while B and C get a blank. The match is against every
            // earlier item, not just the previous one.
            for (PaymentUser item : newPayment) {
                if (showDate.equals(item.getDateCreate()))
                    showDate = "";
            }
            // The status text is fixed to "unpaid payment". The raw datePayment string is passed
            // as the last constructor argument.
            newPayment.add(new PaymentUser(jsonObjectDog.getString("id"), "Неоплаченый платеж", showDate, jsonObjectDog.getString("cost"), jsonObjectDog.getString("name"), jsonObjectDog.getString("datePayment")));
        }
        adapter.notifyDataSetChanged();

        // Toggles the empty card from the rebuilt size, so an empty array shows it.
        if (newPayment.size() == 0)
            noDataNew.setVisibility(View.VISIBLE);
        else
            noDataNew.setVisibility(View.GONE);
    }

    /**
     * Works like updateListPayment for paid payments. It fills historyPayment, notifies adapter2,
     * toggles noDataHistory and uses the status text "paid payment".
     */
    public void updateListPaymentHistory(JSONArray event_array) throws JSONException {
        historyPayment.clear();

        for (int i = 0; i < event_array.length(); i++) {
            JSONObject jsonObjectDog = event_array.getJSONObject(i);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = null;
            try {
                date = sdf2.parse(jsonObjectDog.getString("datePayment"));
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            String showDate;
            Locale localeBylanguageTag = new Locale("ru");
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, localeBylanguageTag);
            showDate = dateFormat.format(date);
            // Date blanking compares only within historyPayment, so a day that appears in both
            // tabs shows its date once in each.
            for (PaymentUser item : historyPayment) {
                if (showDate.equals(item.getDateCreate()))
                    showDate = "";
            }
            historyPayment.add(new PaymentUser(jsonObjectDog.getString("id"), "Оплаченый платеж", showDate, jsonObjectDog.getString("cost"), jsonObjectDog.getString("name"), jsonObjectDog.getString("datePayment")));
        }
        adapter2.notifyDataSetChanged();
        if (historyPayment.size() == 0)
            noDataHistory.setVisibility(View.VISIBLE);
        else
            noDataHistory.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the analytics cards from each element's title, sum and color, in server order. This
     * strip has no empty-state card, so an empty array leaves it blank.
     */
    public void updateListAnalysis(JSONArray event_array) throws JSONException {
        analyticsList.clear();

        for (int i = 0; i < event_array.length(); i++) {
            JSONObject jsonObjectDog = event_array.getJSONObject(i);
            analyticsList.add(new AnalyticsClass(jsonObjectDog.getString("title"), jsonObjectDog.getString("sum"), jsonObjectDog.getString("color")));
        }
        analyticsAdapter.notifyDataSetChanged();
    }

    /**
     * Offers "mark paid", "edit" or "cancel" for the unpaid payment at position. newPayment is
     * read at that index again inside the listeners, so this relies on the list still holding the
     * same item when the user picks an option or presses Save.
     */
    void actionDialog(Activity activity, final int position) {
        final CharSequence[] options = {"Отметить оплаченным", "Изменить", "Отмена"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle("Действие для займа " + newPayment.get(position).getNote());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice is dispatched by comparing the picked label with literal strings, so
                // any text change in options needs the matching comparison changed too.
                if (options[item].equals("Отметить оплаченным")) {
                    // Mark paid sends only the payment id. AttemptPay then applies whatever lists
                    // the reply carries.
                    relativeLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    new AttemptPay().execute(sharedPreferences.getString("KEY_S", ""), android_id, newPayment.get(position).getId());
                } else if (options[item].equals("Изменить")) {
                    // Reuses the new-payment layout, retitled "Edit payment" with an empty
                    // subtitle, and prefills the date, name and cost from the chosen payment.
                    final Activity activityContext = MyLoanActivity.this;
                    AlertDialog.Builder alertadd = new AlertDialog.Builder(activityContext);
                    ViewGroup viewGroup = findViewById(android.R.id.content);
                    final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_new_payment, viewGroup, false);
                    alertadd.setView(dialogView);
                    final AlertDialog alertDialog = alertadd.create();
                    alertDialog.show();

                    final EditText dateInput = dialogView.findViewById(R.id.datePayment);
                    TextView title = dialogView.findViewById(R.id.textView17);
                    title.setText("Изменить платеж");

                    TextView subtitle = dialogView.findViewById(R.id.textView18);
                    subtitle.setText("");

                    // The field gets the stored date as dd/MM/yyyy, and dateAndTime is set to the
                    // same date, so the picker opens on the payment's own day. This also moves
                    // where the add dialog's picker opens later.
                    dateInput.setText(SharedVoid.parseDateFromSQL(newPayment.get(position).getDateSQL(),
                            "dd/MM/yyyy"));
                    new DateInputMask(dateInput);
                    dateAndTime.setTime(SharedVoid.getDateFromSQL(newPayment.get(position).getDateSQL()));

                    dateInput.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new DatePickerDialog(MyLoanActivity.this, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                      int dayOfMonth) {
                                    dateAndTime.set(Calendar.YEAR, year);
                                    dateAndTime.set(Calendar.MONTH, monthOfYear);
                                    dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                    String showDate = sdf.format(dateAndTime.getTimeInMillis());
                                    dateInput.setText(showDate);

                                }
                            },
                                    dateAndTime.get(Calendar.YEAR),
                                    dateAndTime.get(Calendar.MONTH),
                                    dateAndTime.get(Calendar.DAY_OF_MONTH))
                                    .show();
                        }
                    });

                    dialogView.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    // The name field is prefilled from getNote, the same value that appears in the
                    // action dialog's title.
                    final EditText nameLoan = (EditText) dialogView.findViewById(R.id.nameLoan);
                    final EditText cost = (EditText) dialogView.findViewById(R.id.costDeal);

                    nameLoan.setText(newPayment.get(position).getNote());
                    cost.setText(newPayment.get(position).getCost());

                    Button button = (Button) dialogView.findViewById(R.id.button6);

                    // Editing has no ad gate: input that passes the check goes straight to
                    // editPayment with the payment's id.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<EditText> edList = new ArrayList<>();
                            edList.add(cost);
                            edList.add(nameLoan);
                            if (SharedVoid.checkEditText(edList)) {
                                editPayment(alertDialog, nameLoan.getText().toString(), SharedVoid.parseDateToSQL(dateInput.getText().toString()), cost.getText().toString(), newPayment.get(position).getId());
                            }
                        }
                    });

                } else if (options[item].equals("Отмена")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Hides the content behind the progress bar, posts the change and dismisses the dialog without
     * waiting for the reply. Unlike createPayment, it loads no new rewarded ad.
     */
    void editPayment(AlertDialog alertDialog, String name, String date, String costPayment, String id) {
        relativeLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        noDataNew.setVisibility(View.GONE);

        // The argument order must match AttemptEditPayment.doInBackground: session, android_id,
        // name, date, cost, id.
        new AttemptEditPayment().execute(sharedPreferences.getString("KEY_S", ""), android_id, name, date, costPayment, id);
        alertDialog.dismiss();
    }

    /**
     * Marks one payment paid on the server. Its arguments are session, android_id and the payment
     * id.
     */
    @SuppressLint("StaticFieldLeak")
    private class AttemptPay extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread and only builds the POST fields. A null result is treated as
         * failure in onPostExecute.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            String session = args[0];
            String android_id = args[1];
            String id = args[2];

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("android_id", android_id));
            params.add(new BasicNameValuePair("id", id));

            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Payment/donePay.php", "POST", params);

            return json;
        }


        /**
         * Runs on the UI thread after doInBackground returns.
         */
        protected void onPostExecute(JSONObject json) {
            // The progress bar is hidden and the content shown again before the reply is checked,
            // so the lists stay usable even when an error snackbar follows.
            progressBar.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);

            // A null reply and a reply missing an expected key both end in the same ERROR_JSON
            // snackbar.
            if (json != null) {
                Log.e("API", json.toString());
                try {
                    // Throws if the status field is missing
                    json.getString("susses");
                    // The three arrays are applied in order. If a later one is missing, the
                    // exception skips the rest, but lists already rebuilt keep their new data.
                    updateListPayment(json.getJSONArray("pamentList"));
                    updateListPaymentHistory(json.getJSONArray("HistoryList"));
                    updateListAnalysis(json.getJSONArray("analyticsArray"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }

            } else {
                Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Fetches all three lists using only session and android_id. It is started once, from
     * onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    private class AttemptDownload extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String session = args[0];
            String android_id = args[1];

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("android_id", android_id));

            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Payment/getPaymentList.php", "POST", params);

            return json;
        }


        /**
         * Unlike the write tasks, this shows the content only after all three lists are rebuilt.
         * On any failure the progress bar still goes away, but the content keeps the visibility
         * the layout gives it.
         */
        protected void onPostExecute(JSONObject json) {
            progressBar.setVisibility(View.GONE);

            if (json != null) {
                Log.e("API", json.toString());
                try {
                    // Throws if the status field is missing
                    json.getString("susses");
                    updateListPayment(json.getJSONArray("pamentList"));
                    updateListPaymentHistory(json.getJSONArray("HistoryList"));
                    updateListAnalysis(json.getJSONArray("analyticsArray"));
                    relativeLayout.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }

            } else {
                Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Sends a changed name, date and cost for one payment, identified by id as the sixth argument.
     */
    @SuppressLint("StaticFieldLeak")
    private class AttemptEditPayment extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The six arguments are read by position, so callers must pass them in exactly this order.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            String session = args[0];
            String android_id = args[1];
            String name = args[2];
            String date = args[3];
            String cost = args[4];
            String id = args[5];

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("android_id", android_id));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("date", date));
            params.add(new BasicNameValuePair("cost", cost));
            params.add(new BasicNameValuePair("id", id));

            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Payment/editPayment.php", "POST", params);

            return json;
        }


        /**
         * As in AttemptPay, the progress bar is hidden and the content shown on every outcome.
         */
        protected void onPostExecute(JSONObject json) {
            relativeLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            if (json != null) {
                Log.e("API", json.toString());
                try {
                    // Throws if the status field is missing
                    json.getString("susses");
                    updateListPayment(json.getJSONArray("pamentList"));
                    updateListPaymentHistory(json.getJSONArray("HistoryList"));
                    updateListAnalysis(json.getJSONArray("analyticsArray"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }

            } else {
                Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Creates a payment from name, date and cost. No id is sent with the request.
     */
    @SuppressLint("StaticFieldLeak")
    private class AttemptAddPayment extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The five arguments are read by position in the order createPayment passes them.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            String session = args[0];
            String android_id = args[1];
            String name = args[2];
            String date = args[3];
            String cost = args[4];

            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("session", session));
            params.add(new BasicNameValuePair("android_id", android_id));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("date", date));
            params.add(new BasicNameValuePair("cost", cost));


            JSONObject json = jsonParser.makeHttpRequest(getResources().getString(R.string.TITLE_URL) + "/Payment/createPayment.php", "POST", params);

            return json;
        }


        /**
         * As in AttemptEditPayment, the content and the progress bar are reset on every outcome.
         */
        protected void onPostExecute(JSONObject json) {
            relativeLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            if (json != null) {
                Log.e("API", json.toString());
                try {
                    // Throws if the status field is missing
                    json.getString("susses");
                    // The reply is expected to carry the same three arrays as the other tasks'
                    // replies, and they are applied in the same order.
                    updateListPayment(json.getJSONArray("pamentList"));
                    updateListPaymentHistory(json.getJSONArray("HistoryList"));
                    updateListAnalysis(json.getJSONArray("analyticsArray"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API", e.toString());
                    Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
                }

            } else {
                Snackbar.make(progressBar, getResources().getString(R.string.ERROR_JSON), Snackbar.LENGTH_LONG).show();
            }
        }

    }

}
