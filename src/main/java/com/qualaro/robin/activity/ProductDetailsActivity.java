/*
 * Parses the product JSON from the intent, sets the title and the two static values the image
 * pages read, then fills a ViewPager with a ProductImagePagerAdapter. The adapter is told each
 * time a new page is selected. The static values are set before the adapter is built, and they
 * stay until the next product page overwrites them.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.productimages.ProductImagePagerAdapter;

import com.qualaro.model.CartItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import online.himalayarudraksh.R;

/**
 * The product page, started with the product's JSON in EXTRA_PRODUCT: its images and videos.
 */
public class ProductDetailsActivity extends AppCompatActivity {
    public static final String EXTRA_PRODUCT = "product";
    /** Height of the product's images, in pixels. */
    public static float productImageHeight;
    /** The product's own choice to fill the image frame; null leaves it to the app's setting. */
    public static Boolean imageAspectFill;
    private ProductImagePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        try {
            JSONObject productJson = new JSONObject(getIntent().getStringExtra(EXTRA_PRODUCT));
            CartItem product = CartItem.fromJson(productJson);
            setTitle(product.title);
            // Only a present key counts. "image_aspect_fill": false gives FALSE, while a missing
            // key gives null, which leaves the choice to the app's setting.
            imageAspectFill = productJson.has("image_aspect_fill") ? productJson.getBoolean("image_aspect_fill") : null;
            // Square images across the screen.
            productImageHeight = getResources().getDisplayMetrics().widthPixels;
            // The images are passed as a new list, so the adapter's list and the product's list
            // are separate objects.
            adapter = new ProductImagePagerAdapter(this, product, new ArrayList<>(product.getExtraImages()), productJson);
        } catch (JSONException e) {
            // Product JSON that is bad or lacks product_id ends the page with an exception instead
            // of showing an empty one.
            throw new IllegalArgumentException("The product extra is no product JSON", e);
        }
        ViewPager pager = findViewById(R.id.product_images_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.onPageChanged(position);
            }
        });
    }

    public ProductImagePagerAdapter getAdapter() {
        return adapter;
    }
}
