/*
 * A LinearLayout with only the constructor that layout inflation calls; it adds no behaviour of
 * its own.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Heading row of a product slider.
 */
public class TitleViewAllWidget extends LinearLayout {
    public TitleViewAllWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
