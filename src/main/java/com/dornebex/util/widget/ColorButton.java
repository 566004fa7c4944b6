/*
 * Button subclass with only the code and XML-inflation constructors, so that a layout can name it;
 * it adds no behaviour of its own.
 */
package com.dornebex.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 布局中使用的按钮
 */
public class ColorButton extends Button {

    public ColorButton(Context context) {
        super(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
