package ru.taldatia.creditmaster2.View;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The code-entry field of the PIN code screen. The screen watches its text and hides the keyboard
 * once four characters are entered; the code is sent with the confirm button.
 */
public class GenericTextWatcher extends AppCompatEditText {

    public GenericTextWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
