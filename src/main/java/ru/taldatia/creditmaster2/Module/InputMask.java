/*
 * Formats digits typed into an EditText into a fixed pattern (phone, passport series, date or
 * passport number) as the user types. The watcher registers itself on the field in its
 * constructor. On each change, onTextChanged strips the text to digits with unmask, rebuilds it
 * against the selected mask, writes it back and moves the cursor to the end. The isUpdating flag
 * links that write to the callback it sets off, so the rewritten text is not formatted a second
 * time. The one-argument constructor keeps the phone mask and leaves the field's input type as it
 * is.
 */
package ru.taldatia.creditmaster2.Module;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputMask implements TextWatcher {


    /**
     * The kinds of pattern; the two-argument constructor uses this to pick the mask string and a
     * numeric keyboard.
     */
    public enum TypeEnum {
        PHONE,
        PASSPORT_SERIES,
        DATE_MASK,
        PASSPORT_NUMBER,
    }
    /**
     * In each mask a '#' takes one digit and every other character is copied as it stands.
     */
    private static final String mask_phone = "+7(###)###-##-##";
    private static final String mask_passport_series ="####";
    private static final String mask_date ="##.##.####";
    private static final String mask_passport_number ="######";

    private String current = "";
    /**
     * Starts as the phone mask, which the one-argument constructor keeps.
     */
    private String selectMask = mask_phone;

    boolean isUpdating;
    private EditText input;
    private TypeEnum Type;

    public InputMask(EditText v){
        input = v;
        v.addTextChangedListener(this);


    }

    public InputMask(EditText v, TypeEnum type){
        input = v;
        Type = type;
        v.addTextChangedListener(this);

        switch (Type){
            case PHONE:
                selectMask = mask_phone;
                // Every case asks for the same numeric keyboard, so only the mask differs between
                // them.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case PASSPORT_SERIES:
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                selectMask = mask_passport_series;
                break;
            case DATE_MASK:
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                selectMask = mask_date;
                break;
            case PASSPORT_NUMBER:
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                selectMask = mask_passport_number;
                break;
        }

    }

    /**
     * "+7" is removed before the other non-digits so the country code written by the phone mask is
     * not read back as two typed digits; for example "+7(912)345" gives "912345".
     */
    public String unmask(String s) {
        return s.replace("+7", "").replaceAll("[^0-9]*", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().equals(current)) {
            return;
        }

        String clean = unmask(s.toString());

        // the text set below triggers this callback once more; skip that pass
        if (isUpdating) {
            isUpdating = false;
            return;
        }

        // Literal mask characters are copied while digits remain to be placed, so none trails the
        // last digit and backspace can remove it. Each '#' takes the next digit. When the digits
        // run out, the loop stops. For example, "91234" with "##.##.####" gives "91.23.4", and
        // "9123" gives "91.23". An empty input gives "".
        char[] chars = selectMask.toCharArray();
        String mask = "";
        int index_char = 0;
        for (char aChar : chars) {
            // With the phone mask and digits "912", the '+', '7' and '(' are copied and the three
            // digits placed; at ')' no digit is left, so it goes to the else branch and the result
            // is "+7(912".
            if (aChar != '#' && clean.length() > index_char) {
                mask += aChar;
            } else {
                try {
                    mask += clean.charAt(index_char);
                    index_char++;
                }catch (Exception UNE){
                    // charAt past the last digit throws, which ends the loop at the first '#' that
                    // has no digit.
                    break;
                }

            }

        }
        isUpdating = true;
        input.setText(mask);
        // Puts the cursor after the last character so further typing lands at the end of the
        // formatted text.
        input.setSelection(mask.length());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
