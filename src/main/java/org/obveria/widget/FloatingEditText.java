package org.obveria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows a validation message as its error.
 */
public class FloatingEditText extends EditText {

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows message as the field's error when the input is not valid, clears it otherwise.
     */
    public void setValidateResult(boolean valid, String message) {
        setError(valid ? null : message);
    }
}
