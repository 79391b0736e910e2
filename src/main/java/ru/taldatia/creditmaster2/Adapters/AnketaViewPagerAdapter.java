/*
 * Builds the pages of a step-by-step questionnaire in a ViewPager, one page per AnketaClass in
 * mList. instantiateItem turns each page's answer list into views inside answerLayout: masked text
 * fields, date fields, checkboxes or plain answer buttons. It then appends one submit button
 * chosen by the page type. At click time the submit buttons walk answerLayout's children, read the
 * TagClass stored on each field, check mandatory ones and pass the collected answer to the
 * SelectAnswer listener through Select or Accept. The listener, the LayoutParams object and the
 * Calendar used by date fields are shared by every page the adapter creates.
 */
package ru.taldatia.creditmaster2.Adapters;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.taldatia.creditmaster2.Class.AnketaAnswerArray;
import ru.taldatia.creditmaster2.Class.AnketaClass;
import ru.taldatia.creditmaster2.Class.TagClass;
import ru.taldatia.creditmaster2.Module.InputMask;
import ru.taldatia.creditmaster2.R;

public class AnketaViewPagerAdapter extends PagerAdapter {
    /**
     * Callback to the host. Select gets the page position and that page's answer, which is a key,
     * a '#'-joined tag list or a JSON array string. Accept gets the position, the phone digits and
     * the JSON array from the consent page.
     */
    public interface SelectAnswer{
        void Select(int position,String answer);
        void Accept(int position,String numTel, String data);
    }



    /**
     * Must be set before any generated button is clicked, since the click handlers call it
     * directly.
     */
    private SelectAnswer OnSelectAnswer;

    public SelectAnswer getOnSelectAnswer() {
        return OnSelectAnswer;
    }

    public void setOnSelectAnswer(SelectAnswer onSelectAnswer) {
        OnSelectAnswer = onSelectAnswer;
    }

    Context mContext;
    List<AnketaClass> mList;
    /**
     * One instance is shared by every view the adapter creates. Each button factory calls
     * setMargins on it, so the 0,6,0,6 margins apply to every field and checkbox that references
     * the same object.
     */
    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    public AnketaViewPagerAdapter(Context mContext, List<AnketaClass> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view==o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.screen_item_anketa, null);
        ImageView imgSlide = (ImageView) view.findViewById(R.id.imageView);
        TextView textMassage=(TextView)view.findViewById(R.id.textView2);
        LinearLayout answerLayout=(LinearLayout)view.findViewById(R.id.answerLayout);
        AnketaClass anketaClass=mList.get(position);
        // A page with no answer list gets neither fields nor a submit button, only its image, text
        // and step counter.
        if(anketaClass.getAnswerList()!=null) {
            for (int i = 0; i < anketaClass.getAnswerList().size(); i++) {
                AnketaAnswerArray answerArray = anketaClass.getAnswerList().get(i);
                // the last field closes the keyboard, the others move to the next one
                int option = EditorInfo.IME_ACTION_NEXT;
                if (i == anketaClass.getAnswerList().size() - 1) {
                    option = EditorInfo.IME_ACTION_DONE;
                }

                // The answer type picks the widget. 'text' and 'email' give plain fields that
                // differ only in input variation, 'phone', 'series' and 'number' add an InputMask
                // type, 'date' opens a picker and 'checkBox' gives a checkbox. Any other type
                // becomes a button that answers the page at once with its key.
                switch (answerArray.getType()) {
                    case "text":
                        answerLayout.addView(addTextBloc(answerArray.getText(), new TagClass(answerArray.getKey(), answerArray.isMandatory()), null, option, InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
                        break;
                    case "phone":
                        answerLayout.addView(addTextBloc(answerArray.getText(), new TagClass(answerArray.getKey(), answerArray.isMandatory()), InputMask.TypeEnum.PHONE, option, InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
                        break;
                    case "series":
                        answerLayout.addView(addTextBloc(answerArray.getText(), new TagClass(answerArray.getKey(), answerArray.isMandatory()), InputMask.TypeEnum.PASSPORT_SERIES, option, InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
                        break;
                    case "number":
                        answerLayout.addView(addTextBloc(answerArray.getText(), new TagClass(answerArray.getKey(), answerArray.isMandatory()), InputMask.TypeEnum.PASSPORT_NUMBER, option, InputType.TYPE_TEXT_VARIATION_PERSON_NAME));
                        break;
                    case "email":
                        answerLayout.addView(addTextBloc(answerArray.getText(), new TagClass(answerArray.getKey(), answerArray.isMandatory()), null, option, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
                        break;
                    case "date":
                        answerLayout.addView(addDateInput(answerArray.getText(), new TagClass(answerArray.getKey(), answerArray.isMandatory())));
                        break;
                    case "checkBox":
                        answerLayout.addView(addCheckBox(answerArray.getText(), new TagClass(answerArray.getKey(), answerArray.isMandatory())));
                        break;
                    default:
                        answerLayout.addView(addAnswer(position, answerArray.getKey(), answerArray.getText(), answerArray.getAction()));
                }
            }
            // The page type is matched case-sensitively ('Text' here, 'text' for answers) and
            // chooses the submit button appended after all fields. That button gets answerLayout
            // so it reads the fields at click time. Other page types get no submit button, leaving
            // only the per-answer buttons from the default case above.
            switch (anketaClass.getType()) {
                case "Text":
                    answerLayout.addView(saveText(position,"Продолжить",anketaClass.getKey(),answerLayout));
                    break;
                case "checkBox":
                    answerLayout.addView(addAnswer(position,"Дальше",answerLayout));
                    break;
                case "accept_contact":
                    answerLayout.addView(addAcceptButton(position, "Подтвердить согласие по СМС", answerLayout));
                    break;
            }
        }
        ProgressBar progressBar=(ProgressBar) view.findViewById(R.id.progressBar11);
        TextView textViewPros=(TextView)view.findViewById(R.id.textView66);
        // The label reads the values back from the bar. For example, position 2 in a list of 5
        // pages shows 'Шаг 3 из 5'.
        progressBar.setProgress(position+1);
        progressBar.setMax(mList.size());

        textViewPros.setText("Шаг "+progressBar.getProgress()+" из "+progressBar.getMax());
        textMassage.setText(mList.get(position).getText());
        imgSlide.setImageDrawable(mList.get(position).getImage());
        // The page view must be added to container and returned as the key, because destroyItem
        // removes that same object.
        container.addView(view);
        return view;
    }
    /**
     * Immediate-answer button. When the answer carries an Intent, a click starts that activity and
     * does not notify the listener. Otherwise the click reports the answer key as this page's
     * answer.
     */
    Button addAnswer(int position, String key,String text, Intent intent){
        layoutParams.setMargins(0,6,0,6);
        Button btn=new Button(mContext);
        btn.setBackground(mContext.getDrawable(R.drawable.button_start));
        btn.setTextColor(mContext.getResources().getColor(R.color.white));
        btn.setLayoutParams(layoutParams);
        btn.setText(text);
        btn.setTag(key);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(intent!=null){
                    mContext.startActivity(intent);
                }else {
                    OnSelectAnswer.Select(position, key);
                }
            }
        });
        return btn;
    }
    /**
     * Submit button for checkbox pages. On click it scans the layout's direct children in order
     * and joins the tags of checked boxes with '#'; for example, boxes a (checked), b (unchecked)
     * and c (checked) give 'a#c#'. An unchecked mandatory box gets an error and stops the scan
     * with no callback. If no box is checked, the user sees a toast instead of a callback.
     */
    Button addAnswer(int position, String text,LinearLayout layout){
        layoutParams.setMargins(0,6,0,6);
        Button btn=new Button(mContext);
        btn.setBackground(mContext.getDrawable(R.drawable.button_start));
        btn.setTextColor(mContext.getResources().getColor(R.color.white));
        btn.setLayoutParams(layoutParams);
        btn.setText(text);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data="";
                for (int i = 0; i<layout.getChildCount(); i++){
                    View view =layout.getChildAt(i);
                    if(view instanceof CheckBox){
                        CheckBox checkBox=(CheckBox) view;
                        TagClass tagClass=(TagClass)checkBox.getTag();
                        if(tagClass.isMandatory()){
                            if(!checkBox.isChecked()){
                                checkBox.setError("Требуется согласие!");
                                Log.e("error_valid","non valid check box");
                                return;
                            }else{
                                data=data+tagClass.getTag()+"#";
                            }
                        }else {
                            if(checkBox.isChecked()){
                                data=data+tagClass.getTag()+"#";
                            }
                        }
                    }
                }
                if(data.equals("")){
                    Log.e("error_valid","answer is empty");
                    Toast.makeText(mContext,"Выберете хоть 1 продукт.",Toast.LENGTH_SHORT).show();
                }else{
                    OnSelectAnswer.Select(position,data);
                }
            }
        });
        return btn;
    }
    EditText addEditText(String hint,String tag){
        EditText editText=new EditText(mContext);
        editText.setLayoutParams(layoutParams);
        editText.setHint(hint);
        editText.setTag(tag);
        return editText;
    }
    /**
     * The text is parsed as HTML so answer texts can carry markup. The TagClass tag holds the key
     * and mandatory flag that the submit buttons read back.
     */
    CheckBox addCheckBox(String text, TagClass tagClass){
        CheckBox checkBox=new CheckBox(mContext);
        checkBox.setLayoutParams(layoutParams);
        checkBox.setText(Html.fromHtml(text));
        checkBox.setTag(tagClass);
        return checkBox;
    }
    TextInputLayout addPhone(){
        TextInputLayout textInputLayout=new TextInputLayout(mContext);
        textInputLayout.setLayoutParams(layoutParams);
        textInputLayout.setHint("Контактный телефон");
        TextInputEditText editText=new TextInputEditText(mContext);
        editText.setLayoutParams(layoutParams);
        editText.setTag("phoneUser");
        new InputMask(editText);
        textInputLayout.addView(editText);
        return textInputLayout;
    }
    /**
     * Builds a hinted single-line text field. The input type always includes TYPE_CLASS_TEXT plus
     * the given variation, and an InputMask is attached only when a mask type is given. The
     * TagClass tag is what saveText and getFromTextInputLayout later cast and use as the JSON key.
     */
    TextInputLayout addTextBloc(String text,TagClass tagClass,InputMask.TypeEnum mask,int imeOptions,int inputType){
        TextInputLayout textInputLayout = new TextInputLayout(mContext);
        textInputLayout.setLayoutParams(layoutParams);
        textInputLayout.setHint(text);
        TextInputEditText editText = new TextInputEditText(mContext);
        editText.setLayoutParams(layoutParams);
        editText.setLines(1);
        editText.setImeOptions(imeOptions);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        editText.setTag(tagClass);
        editText.setSingleLine();
        if(mask!=null) {
            new InputMask(editText, mask);
        }
        textInputLayout.addView(editText);
        return textInputLayout;
    }
   /**
    * Submit button for text pages. On click it builds a JSON array with one single-key object per
    * field, in layout order, and hands its string to Select. For example, a filled field and an
    * optional unchecked box give [{"k1":"text"},{"k2":false}].
    */
   Button saveText(int position,String text,String id,LinearLayout answerLayout){
       layoutParams.setMargins(0,6,0,6);
       Button btn=new Button(mContext);
       btn.setBackground(mContext.getDrawable(R.drawable.button_start));
       btn.setTextColor(mContext.getResources().getColor(R.color.white));
       btn.setLayoutParams(layoutParams);
       btn.setText(text);
       btn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               JSONArray jsonArray=new JSONArray();
               for(int i=0;i<answerLayout.getChildCount();i++) {
                   View view =answerLayout.getChildAt(i);
                   // The Material TextInputLayout places its EditText inside an inner FrameLayout,
                   // so fields built by addTextBloc and addDateInput are found by the FrameLayout
                   // branch below.
                   if(view instanceof TextInputLayout){
                       TextInputLayout inputLayout=(TextInputLayout)view;
                       for(int j=0;j<inputLayout.getChildCount();j++){
                           View child =inputLayout.getChildAt(j);
                           if(child instanceof TextInputEditText){
                               TextInputEditText editText=(TextInputEditText)child;
                               try {
                                   JSONObject jsonObject=new JSONObject();
                                   jsonObject.put(editText.getTag().toString(),editText.getText().toString());
                                   jsonArray.put(jsonObject);
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }

                           }
                           else if (child instanceof FrameLayout){
                               FrameLayout frameLayout=(FrameLayout)child;
                               for(int k=0;k<frameLayout.getChildCount();k++) {
                                   View inner =frameLayout.getChildAt(k);
                                   if(inner instanceof TextInputEditText){
                                        TextInputEditText editText=(TextInputEditText)inner;
                                        TagClass tagClass=(TagClass)editText.getTag();
                                        Log.e("error_valid",tagClass.toString());
                                        Log.e("input_clear","tag class "+tagClass.isMandatory());
                                       // An empty mandatory field gets an error and the whole
                                       // submit is abandoned. The answers already collected are
                                       // dropped along with the local array.
                                       if(tagClass.isMandatory()){
                                           if(editText.getText().toString().equals("")){
                                               Log.e("input_clear","false");
                                               editText.setError("Заполните поле!");
                                               return;
                                           }else {
                                               try {
                                                   JSONObject jsonObject=new JSONObject();
                                                   jsonObject.put(tagClass.getTag(),editText.getText().toString());
                                                   jsonArray.put(jsonObject);
                                               } catch (JSONException e) {
                                                   e.printStackTrace();
                                                   Log.e("input_clear","false");
                                               }
                                           }
                                       }else {
                                           try {
                                               JSONObject jsonObject=new JSONObject();
                                               jsonObject.put(tagClass.getTag(),editText.getText().toString());
                                               jsonArray.put(jsonObject);
                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }
                                       }
                                    }
                               }
                           }
                       }
                   }
                   // A checked mandatory box is stored as true, and an optional box as its current
                   // state. An unchecked mandatory box aborts the submit, like an empty field
                   // does.
                   if(view instanceof CheckBox){
                       CheckBox checkBox=(CheckBox) view;
                       TagClass tagClass=(TagClass)checkBox.getTag();
                       if(tagClass.isMandatory()){
                           if(!checkBox.isChecked()){
                               checkBox.setError("Требуется согласие!");
                               Log.e("error_valid","non valid check box");
                               return;
                           }else{
                               try {
                                   JSONObject jsonObject=new JSONObject();
                                   jsonObject.put(tagClass.getTag(),true);
                                   jsonArray.put(jsonObject);
                               } catch (JSONException e) {
                               }

                           }
                       }else {
                           try {
                               JSONObject jsonObject=new JSONObject();
                               jsonObject.put(tagClass.getTag(),checkBox.isChecked());
                               jsonArray.put(jsonObject);
                           } catch (JSONException e) {
                           }                       }
                   }
               }
               // Only the count is logged: the answers hold the user's personal data.
               Log.e("get_parametr",jsonArray.length()+" answers");
               OnSelectAnswer.Select(position,jsonArray.toString());
           }
       });
       return btn;

   }
   /**
    * Submit button for the consent page. Each text field is read through getFromTextInputLayout,
    * and a null result (an empty mandatory field or no field found) aborts. Only the checkbox
    * tagged 'accept' is checked, and it must be ticked. Other checkboxes are neither checked nor
    * put into the JSON.
    */
   Button addAcceptButton(int position,String text,LinearLayout lay){
        layoutParams.setMargins(0,6,0,6);
        Button btn=new Button(mContext);
        btn.setBackground(mContext.getDrawable(R.drawable.button_start));
        btn.setTextColor(mContext.getResources().getColor(R.color.white));
        btn.setLayoutParams(layoutParams);
        btn.setText(text);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray jsonArray=new JSONArray();
                String numTel="";
            for (int i=0; i<lay.getChildCount(); i++){
                if(lay.getChildAt(i) instanceof TextInputLayout){
                    JSONObject jsonObject=getFromTextInputLayout((TextInputLayout) lay.getChildAt(i));
                    if(jsonObject==null)
                        return;
                    jsonArray.put(jsonObject);
                    Log.e("json_phone",String.valueOf(jsonObject.names()));
                    try {
                        // The phone digits come from the object keyed 'phone', with '+7', dashes
                        // and brackets removed; for example, '+7(900)000-00-00' becomes
                        // '9000000000'. Objects without that key throw JSONException here, which
                        // is caught, so numTel keeps the last phone found.
                        numTel=jsonObject.getString("phone").replace("+7","").replace("-","").replace("(","").replace(")","");
                        Log.e("json_phone",numTel.length()+" digits");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if(lay.getChildAt(i) instanceof CheckBox){
                    CheckBox checkBox=(CheckBox) lay.getChildAt(i);
                    TagClass tagClass=(TagClass)checkBox.getTag();
                    if(tagClass.getTag().equals("accept")){
                        if(!checkBox.isChecked()){
                           checkBox.setError("Требуется согласие");
                           Toast.makeText(mContext,"Требуется согласие",Toast.LENGTH_SHORT).show();
                           return;
                        }
                    }
                }
            }
            // Reached only when every field and the consent box passed. numTel stays empty if no
            // field was keyed 'phone'.
            OnSelectAnswer.Accept(position,numTel, jsonArray.toString());
            }
        });
        return btn;
   }
   /**
    * Date field that cannot take focus, so no keyboard opens. A tap shows a DatePickerDialog
    * instead and writes the chosen date as dd.MM.yyyy.
    */
   TextInputLayout addDateInput(String text ,TagClass tagClass){
       TextInputLayout textInputLayout = new TextInputLayout(mContext);
       textInputLayout.setLayoutParams(layoutParams);
       textInputLayout.setHint(text);
       TextInputEditText editText = new TextInputEditText(mContext);
       editText.setLayoutParams(layoutParams);
       editText.setLines(1);
       editText.setTag(tagClass);
       editText.setClickable(true);
       editText.setFocusable(false);
       editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
       editText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The dialog opens at the shared dateAndTime, and onDateSet writes the choice back
               // into it. So the next date field opened, on any page, starts from the last chosen
               // date. monthOfYear is zero-based like Calendar.MONTH, so month index 0 formats as
               // '01'.
               new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                   @Override
                   public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                       dateAndTime.set(Calendar.YEAR, year);
                       dateAndTime.set(Calendar.MONTH, monthOfYear);
                       dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                       String date = sdf.format(dateAndTime.getTimeInMillis());
                       editText.setText(date);
                   }
               }, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH),
                       dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
           }
       });
       textInputLayout.addView(editText);
       return textInputLayout;
   }
   /**
    * Shared by every date field of this adapter. It starts at the time the adapter was created.
    */
   Calendar dateAndTime=Calendar.getInstance();
   SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as this item's key.
        container.removeView((View)object);
    }
    /**
     * Returns a single-key object for the first TextInputEditText found in the layout's inner
     * FrameLayout, keyed by its TagClass tag. It returns null when a mandatory field is empty,
     * after showing an error, or when no such field is found. addAcceptButton treats both cases as
     * a failed submit.
     */
    JSONObject getFromTextInputLayout(TextInputLayout inputLayout){
        for(int j=0;j<inputLayout.getChildCount();j++){
            View view =inputLayout.getChildAt(j);
            if (view instanceof FrameLayout){
                FrameLayout frameLayout=(FrameLayout)view;
                for(int k=0;k<frameLayout.getChildCount();k++) {
                    View inner =frameLayout.getChildAt(k);
                    if(inner instanceof TextInputEditText){
                        TextInputEditText editText=(TextInputEditText)inner;
                        TagClass tagClass=(TagClass)editText.getTag();
                        if(tagClass.isMandatory()){
                            if(editText.getText().toString().equals("")){
                                Log.e("input_clear","false");
                                editText.setError("Заполните поле!");
                                return null;
                            }else {
                                try {
                                    JSONObject jsonObject=new JSONObject();
                                    jsonObject.put(tagClass.getTag(),editText.getText().toString());
                                    return jsonObject;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e("input_clear","false");
                                }
                            }
                        }else {
                            try {
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put(tagClass.getTag(),editText.getText().toString());
                                return jsonObject;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
