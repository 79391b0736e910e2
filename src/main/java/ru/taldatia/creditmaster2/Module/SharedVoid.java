/*
 * Static helpers shared across screens: they turn action keys into Intents for the app's
 * activities, map icon keys to drawables, check required text fields, convert dates between a
 * day/month/year form and the yyyy-MM-dd HH:mm:ss storage form, style a rating label, read the
 * device's Android ID, and group product rows from JSON. No state is kept except SQL_FORMAT, which
 * the three FromSQL methods read. None of the methods depends on another having been called first.
 */
package ru.taldatia.creditmaster2.Module;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.AnketaActivity;
import ru.taldatia.creditmaster2.AnketaAnswerActivity;
import ru.taldatia.creditmaster2.CalculatorActivity;
import ru.taldatia.creditmaster2.CheckActivity;
import ru.taldatia.creditmaster2.Class.ProductInfoClass;
import ru.taldatia.creditmaster2.ConsultationActivity;
import ru.taldatia.creditmaster2.ListActivity;
import ru.taldatia.creditmaster2.LoanActivity;
import ru.taldatia.creditmaster2.MainActivity;
import ru.taldatia.creditmaster2.MyLoanActivity;
import ru.taldatia.creditmaster2.NewsActivity;
import ru.taldatia.creditmaster2.NotificationActivity;
import ru.taldatia.creditmaster2.ProductSelectActivity;
import ru.taldatia.creditmaster2.PromoCodActivity;
import ru.taldatia.creditmaster2.R;

public class SharedVoid {
    /**
     * Storage pattern for date-time strings; both parseDateFromSQL overloads and getDateFromSQL
     * parse their input with it.
     */
    public static SimpleDateFormat SQL_FORMAT=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Builds the Intent for an action key, either one of the fixed keys below or a key with
     * '#'-separated fields whose later fields become extras.
     */
    public static Intent getIntentFromAction(Context context, String action){
        // Exact keys are matched before the contains checks, so "openAnketaList" reaches its own
        // case and is never split as an openAnketa key.
        switch (action){
            case "openMain": return new Intent(context,MainActivity.class);
            case "openConsultation": return new Intent(context,ConsultationActivity.class);
            case "openPromoCodsList": return new Intent(context,PromoCodActivity.class);
            case "openAnketaList": return new Intent(context,ListActivity.class).putExtra("type","AnketaList").putExtra("title","Служба подбора");
            case "openMyLoanList": return new Intent(context,MyLoanActivity.class);
            case "openCheckList": return new Intent(context,CheckActivity.class);
            case "openNotificationList": return new Intent(context,NotificationActivity.class);
            case "openWork": return new Intent(context, ProductSelectActivity.class).putExtra("type","Работа").putExtra("title","Вакансии");
            case "openListLoan": return new Intent(context,ProductSelectActivity.class).putExtra("type","Заем").putExtra("title","Подбор займов");
            case "openChat": return new Intent(context,ConsultationActivity.class);
            case "AnketaAnswer": return new Intent(context,AnketaAnswerActivity.class);
            case "openCreditCard": return new Intent(context,ProductSelectActivity.class).putExtra("type","Кредитная карта").putExtra("title","Подбор кредитной карты");
            case "openCalculator": return new Intent(context,CalculatorActivity.class);
            default:{
                // The first field after the key goes into both extras, so "openNews#7" gives id
                // "7" and number "7". The checks run in this order, so a key that contains
                // "openNews" anywhere is routed here first.
                if (action.contains("openNews")){
                    String[] parse = action.split("#");
                    return new Intent(context,NewsActivity.class).putExtra("type","ads").putExtra("id",parse[1]).putExtra("number",parse[1]);
                }
                // Needs two fields after the key: "openCompany#12#Bank" gives id "12" and name
                // "Bank". With fewer fields, the array access throws
                // ArrayIndexOutOfBoundsException.
                if (action.contains("openCompany")){
                    String[] parse = action.split("#");
                    return new Intent(context,LoanActivity.class).putExtra("id",parse[1]).putExtra("name",parse[2]);
                }
                // Same layout as openCompany: the second field becomes the type extra and the
                // third becomes the title.
                if (action.contains("openProductList")){
                    String[] parse = action.split("#");
                    return new Intent(context, ProductSelectActivity.class).putExtra("type",parse[1]).putExtra("title",parse[2]);
                }
                // Here the third field becomes the description extra instead of a title.
                if (action.contains("openAnketa")){
                    String[] parse = action.split("#");
                    return new Intent(context,AnketaActivity.class).putExtra("type",parse[1]).putExtra("description",parse[2]);
                }
                // Unknown keys produce no Intent, and the caller receives null.
                return null;
            }

        }
    }

    /**
     * Reads the ANDROID_ID secure setting through the activity's content resolver. getDeviceId
     * does the same from any Context. The annotation only silences the lint warning about hardware
     * IDs.
     */
    public static String getAndroidId(Activity activity) {
        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }
    /**
     * Maps an icon key to a drawable resource. A key with no case falls out of the switch and gets
     * null.
     */
    public static Drawable getDrawable(Context context,String action){
        Drawable drawable;
        switch (action){
            case "image_cd":{
                drawable = context.getResources().getDrawable(R.drawable.image_cd);
                return drawable;
            }
            case "olds":{
                drawable = context.getResources().getDrawable(R.drawable.olds);
                return drawable;
            }
            case "question":{
                drawable = context.getResources().getDrawable(R.drawable.question);
                return drawable;
            }
            case "findLoan":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_playlist_add_check_64);
                return drawable;
            }
            case "myList":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_receipt_64);
                return drawable;
            }
            case "work":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_business_center_64);
                return drawable;
            }
            case "search":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_search_64);
                return drawable;
            }
            case "consultation":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_assignment_turned_in_64);
                return drawable;
            }
            case "chat":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_message_64);
                return drawable;
            }
            case "promoCodList":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_confirmation_number_64);
                return drawable;
            }
            case "help":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_live_help_24);
                return drawable;
            }
            case "notification":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_notifications_64);
                return drawable;
            }
            case "credit_card":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_credit_card_24);
                return drawable;
            }
            case "payment_b":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_payment_24);
                return drawable;
            }
            case "file_b":{
                drawable = context.getResources().getDrawable(R.drawable.ic_baseline_insert_drive_file_64);
                return drawable;
            }
        }
        return null;
    }
    /**
     * Returns label markup containing an anchor element for the "pd" key. Any other key returns
     * the empty string.
     */
    public static String documentCheckBoxText(String action){
        String out="";
        switch (action){
            case "pd":{
                out="Я согласен c<a href='http://docs.example/%D0%A1%D0%BE%D0%B3%D0%BB%D0%B0%D1%81%D0%B8%D0%B5%20%D0%BD%D0%B0%20%D0%BE%D0%B1%D1%80%D0%B0%D0%B1%D0%BE%D1%82%D0%BA%D1%83%20%D0%BF%D0%B5%D1%80%D1%81%D0%BE%D0%BD%D0%B0%D0%BB%D1%8C%D0%BD%D1%8B%D1%85%20%D0%B4%D0%B0%D0%BD%D0%BD%D1%8B%D1%85.pdf' > условиями обработки персональных данных</a>";
                break;
            }
        }
        return out;
    }
    /**
     * Checks every field instead of stopping at the first empty one, so each empty field shows its
     * error at once. A field holding only spaces counts as filled.
     */
    public static boolean checkEditText(List<EditText> editTexts) {
        boolean flag = true;
        for (EditText editText : editTexts) {
            if (editText.getText().toString().equals("")) {
                flag = false;
                editText.setError("Заполните поле!");
            }
        }
        return flag;
    }

    /**
     * Converts a dd/MM/yyyy date into yyyy-MM-dd and then appends a time part.
     */
    public static String parseDateToSQL(String dateFromView){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date=null;
        try {
            date=format.format(sdf.parse(dateFromView));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The time part is taken from the current clock, because the input carries only a date.
        Date data=new Date();
        format=new SimpleDateFormat("HH:mm:ss");
        String time=format.format(data);

        date += (" "+time);
        return date;
    }

    /**
     * Parses a storage-format string and re-renders it with the pattern the caller passes in.
     * Input that does not match SQL_FORMAT gives the empty string.
     */
    public static String parseDateFromSQL(String dateFromView,String format1){
        SimpleDateFormat sdf = new SimpleDateFormat(format1);
        String date="";
        try {
            date=sdf.format(SQL_FORMAT.parse(dateFromView));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Same as the overload above, except that the caller supplies a ready formatter instead of a
     * pattern string.
     */
    public static String parseDateFromSQL(String dateFromView, SimpleDateFormat format1){
        String date="";
        try {
            date=format1.format(SQL_FORMAT.parse(dateFromView));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Returns null when the string does not match SQL_FORMAT.
     */
    public static Date getDateFromSQL(String dateFromView){
        Date date=null;
        try {
            date=SQL_FORMAT.parse(dateFromView);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    /**
     * Writes a rating into the label and picks its background, then returns the same TextView so
     * calls can be chained. The text "null" shows Н/Д and leaves the background unchanged.
     */
    public static TextView rangManager(Context context, TextView textView, String rat){
        if(rat.equals("null")){
            textView.setText("Н/Д");
        }else {
            try {
                // For example, "4" shows "4" on rating5, "3.0" shows "3" on rating3, and "2.4"
                // shows "2.4" on rating1.
                double rating = Double.parseDouble(rat);
                DecimalFormat sdf = new DecimalFormat("#.#");
                textView.setText(sdf.format(rating));
                // Above 3.9 gets rating5, above 2.4 up to 3.9 gets rating3, and 2.4 or below
                // falls to rating1.
                if (rating > 3.9) {
                    textView.setBackground(context.getDrawable(R.drawable.rating5));
                } else if (rating <= 3.9 && rating > 2.4) {
                    textView.setBackground(context.getDrawable(R.drawable.rating3));
                } else textView.setBackground(context.getDrawable(R.drawable.rating1));
            }catch (NumberFormatException e){
                e.printStackTrace();
                textView.setText("Н/Д");
            }
        }
        return textView;
    }

    /**
     * Returns the same ANDROID_ID value as getAndroidId, but works from any Context.
     */
    public static String getDeviceId(Context context){
        return  Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Each array element must have "title" and "rows". rows is read as a string and parsed again,
     * so it is JSON text of an array whose items each have "head" and "message". Example:
     * [{"title":"A","rows":"[{\"head\":\"h\",\"message\":\"m\"}]"}] maps "A" to one row. If a key
     * is missing, JSONException is thrown.
     */
    public static HashMap<String, List<ProductInfoClass>> getData(JSONArray data) throws JSONException {
        HashMap<String, List<ProductInfoClass>> expandableListDetail = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.getJSONObject(i);
            JSONArray array  = new JSONArray(object.getString("rows"));
            List<ProductInfoClass> infoList = new ArrayList<>();
            for (int i2=0;i2<array.length();i2++){
                JSONObject object1=array.getJSONObject(i2);
                infoList.add(new ProductInfoClass(object1.getString("head"),object1.getString("message")));
            }
            // A repeated title replaces the earlier list. The HashMap also does not keep the order
            // of the titles.
            expandableListDetail.put(object.getString("title"), infoList);
        }
        return expandableListDetail;
    }
}
