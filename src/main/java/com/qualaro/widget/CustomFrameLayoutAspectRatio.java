/*
 * When the ratio is positive and finite, onMeasure swaps the height spec for an exact one computed
 * from the offered width before FrameLayout measures; setAspectRatio requests a new layout so a
 * change shows.
 */
package com.qualaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose height is its width times the aspect ratio; a ratio of 0 leaves its height free.
 */
public class CustomFrameLayoutAspectRatio extends FrameLayout {
    private float aspectRatio = 0;

    public CustomFrameLayoutAspectRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0 && !Float.isInfinite(aspectRatio)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A width of 300 at ratio 0.75 gives exactly 225; NaN also fails the check above.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width * aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
