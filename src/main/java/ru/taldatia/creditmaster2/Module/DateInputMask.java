package ru.taldatia.creditmaster2.Module;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the bound EditText in the dd/MM/yyyy form that SharedVoid.parseDateToSQL reads: only
 * digits are kept, at most 8, and the slashes are put in as they are typed, so "05032024" becomes
 * "05/03/2024".
 */
public class DateInputMask implements TextWatcher {
    private static final int MAX_DIGITS = 8;

    private EditText input;
    private boolean isUpdating;

    public DateInputMask(EditText input) {
        this.input = input;
        input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isUpdating) {
            return;
        }
        String text = s.toString();
        int cursor = input.getSelectionEnd();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }

        StringBuilder digits = new StringBuilder();
        int digitsBeforeCursor = 0;
        for (int i = 0; i < text.length() && digits.length() < MAX_DIGITS; i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
                if (i < cursor) {
                    digitsBeforeCursor++;
                }
            }
        }

        StringBuilder masked = new StringBuilder(digits);
        if (masked.length() > 4) {
            masked.insert(4, '/');
        }
        if (masked.length() > 2) {
            masked.insert(2, '/');
        }
        if (masked.toString().equals(text)) {
            return;
        }

        isUpdating = true;
        s.replace(0, s.length(), masked);
        isUpdating = false;

        // The cursor stays after the same digit it followed before the change.
        int position = digitsBeforeCursor
                + (digitsBeforeCursor > 2 ? 1 : 0)
                + (digitsBeforeCursor > 4 ? 1 : 0);
        input.setSelection(Math.min(position, input.getText().length()));
    }
}
