package ru.taldatia.creditmaster2.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The code-entry field of the PIN code screen. The screen watches its text and sends the code
 * once four characters are entered.
 */
public class GenericTextWatcher extends AppCompatEditText {

    public GenericTextWatcher(Context context) {
        super(context);
    }

    public GenericTextWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericTextWatcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
