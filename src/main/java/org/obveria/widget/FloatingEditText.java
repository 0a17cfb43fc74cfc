package org.obveria.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows a validation message as its error; typing clears the message.
 */
public class FloatingEditText extends EditText {

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (getError() != null)
                    setError(null);
            }
        });
    }

    /**
     * Shows message as the field's error when the input is not valid, clears it otherwise.
     */
    public void setValidateResult(boolean valid, String message) {
        setError(valid ? null : message);
    }
}
