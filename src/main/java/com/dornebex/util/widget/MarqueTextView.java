/*
 * TextView whose isFocused always returns true, so a marquee keeps scrolling without the view
 * holding focus, even while another view such as an edit field has it.
 */
package com.dornebex.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：始终报告为获得焦点，单行ellipsize="marquee"的文字即可滚动
 */
public class MarqueTextView extends TextView {

    public MarqueTextView(Context context) {
        super(context);
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
