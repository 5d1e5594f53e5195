/*
 * Sets AppConfig.TYPEFACE_DEFAULT when constructed, carrying over the style of the inflated
 * typeface; a view with no typeface gets style 0, normal.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.qualaro.model.AppConfig;

/**
 * A TextView in the app's font.
 */
public class FontTextView extends AppCompatTextView {
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppConfig.TYPEFACE_DEFAULT, getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
