/*
 * Behaves exactly as a plain EditText; the three constructors let it be made in code or inflated
 * from a layout, with or without a default style attribute.
 */
package com.dornebex.certification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The real-name dialog's name field (et_name_input); IdCertificationView checks its text.
 */
public class LimitEditText extends EditText {

    public LimitEditText(Context context) {
        super(context);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
