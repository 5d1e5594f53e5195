/*
 * Applies AppConfig.TYPEFACE_DEFAULT once, in the constructor, keeping the bold or italic style
 * from XML; with no typeface yet, style 0 (normal) is used.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.qualaro.model.AppConfig;

/**
 * An EditText in the app's font.
 */
public class FontEditText extends AppCompatEditText {
    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppConfig.TYPEFACE_DEFAULT, getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
