/*
 * Replaces the XML typeface with AppConfig.TYPEFACE_DEFAULT as it stands at construction, keeping
 * the inflated style, or style 0 (normal) when no typeface was set.
 */
package com.qualaro.widget.other;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.qualaro.model.AppConfig;

/**
 * A Button in the app's font.
 */
public class FontButton extends AppCompatButton {
    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppConfig.TYPEFACE_DEFAULT, getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
