/*
 * An image view that can be inflated from XML and loads a picture from a URL through Glide with
 * the caller's request options. The load is tied to this view's context.
 */
package com.qualaro.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * An image view that loads its picture from a URL.
 */
public class QualaroImageView extends AppCompatImageView {
    /**
     * This two-argument constructor lets the view be inflated from layouts.
     */
    public QualaroImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url, RequestOptions options) {
        Glide.with(getContext()).load(url).apply(options).into(this);
    }
}
