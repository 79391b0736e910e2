package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the MaskedEditText library, which can't be had here. An EditText that lays typed
 * digits into the slots ('#') of its mask (app:mask, e.g. "+7(###)###-##-##"), showing the mask's
 * literal characters up to the last filled slot and keeping the cursor at the end. getRawText()
 * gives the typed digits only.
 */
public class MaskedEditText extends AppCompatEditText {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final char SLOT = '#';

    private String mask = "";
    private boolean formatting;
    /** The text before the change being handled, and whether masking brought it back to that. */
    private String textBefore = "";
    private boolean unchanged;
    private TextWatcher maskWatcher;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        String value = attrs == null ? null : attrs.getAttributeValue(APP_NS, "mask");
        if (value != null) {
            mask = value;
        }
        init();
    }

    /** The digits typed into the mask's slots, without the mask's own characters. */
    public String getRawText() {
        Editable text = getText();
        return text == null ? "" : slotDigits(text.toString());
    }

    /**
     * Listeners added after construction are told of a change once, when the text is already
     * masked, not also for the masking rewrite; nor, in afterTextChanged, of an edit the mask
     * undid (e.g. a digit typed past the last slot).
     */
    @Override
    public void addTextChangedListener(final TextWatcher watcher) {
        if (maskWatcher == null) {
            super.addTextChangedListener(watcher);
            return;
        }
        super.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!formatting) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!formatting) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting && !unchanged) {
                    watcher.afterTextChanged(s);
                }
            }
        });
    }

    private void init() {
        maskWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!formatting) {
                    textBefore = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                unchanged = false;
                if (mask.isEmpty()) {
                    return;
                }
                String masked = applyMask(slotDigits(s.toString()));
                if (!masked.contentEquals(s)) {
                    formatting = true;
                    try {
                        s.replace(0, s.length(), masked);
                    } finally {
                        formatting = false;
                    }
                    unchanged = masked.equals(textBefore);
                }
                setSelection(s.length());
            }
        };
        super.addTextChangedListener(maskWatcher);
        Editable text = getText();
        if (text != null && text.length() > 0) {
            maskWatcher.afterTextChanged(text);
        }
    }

    /**
     * Walks the text along the mask and keeps the digits that fall into slots. Mask characters
     * present in the text are skipped; missing ones are passed over, so unmasked input (e.g. typed
     * digits, or "+79001234567") is read too. Digits beyond the last slot are dropped.
     */
    private String slotDigits(String text) {
        if (mask.isEmpty()) {
            return text;
        }
        StringBuilder digits = new StringBuilder();
        int m = 0;
        for (int i = 0; i < text.length() && m < mask.length(); i++) {
            char c = text.charAt(i);
            if (mask.charAt(m) != SLOT) {
                // The literals ahead of the next slot: consume up to the one c matches, if any.
                int next = m;
                while (next < mask.length() && mask.charAt(next) != SLOT && mask.charAt(next) != c) {
                    next++;
                }
                if (next < mask.length() && mask.charAt(next) == c) {
                    m = next + 1;
                    continue;
                }
                m = next;
                if (m >= mask.length()) {
                    break;
                }
            }
            if (Character.isDigit(c)) {
                digits.append(c);
                m++;
            }
        }
        return digits.toString();
    }

    /** Lays the digits into the slots; literals are shown only up to the last filled slot. */
    private String applyMask(String digits) {
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (int m = 0; m < mask.length() && d < digits.length(); m++) {
            char c = mask.charAt(m);
            if (c == SLOT) {
                out.append(digits.charAt(d++));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
