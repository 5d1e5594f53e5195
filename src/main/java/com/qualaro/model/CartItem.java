/*
 * fromJson builds a line from JSON and serves both the cart file and the product page. product_id
 * is the only required key, and every other key falls back to a default. Images are read into
 * ProductImage objects, which the image pages later reach through getExtraImages.
 */
package com.qualaro.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as a line of the cart: the product, its chosen option, quantity and price, and the
 * product's images and videos. Read from the JSON of a cart line or of a product.
 */
public class CartItem {
    public String productID;
    public String sku;
    public String title;
    /** The chosen option as JSON, e.g. {"variant_id": "gid://shop/ProductVariant/1001"}. */
    public String optionString;
    /**
     * Boxed, but fromJson always sets it, to 1 when the JSON has no quantity.
     */
    public Integer quantity;
    /**
     * 0 when the JSON has no price; the JSON double is narrowed to a float.
     */
    public float price;
    private String imageUrl;
    /**
     * getExtraImages hands out this list itself, not a copy.
     */
    public List<ProductImage> extraImages = new ArrayList<>();

    /** One image of a product; a video page carries video_src or youtube_id. */
    public static class ProductImage {
        public String url;
        public String video_src;
        public String youtube_id;
        public String altString;
    }

    public static CartItem fromJson(JSONObject json) throws JSONException {
        CartItem item = new CartItem();
        item.productID = json.getString("product_id");
        item.sku = json.optString("sku");
        item.title = json.optString("title");
        JSONObject option = json.optJSONObject("option");
        // A missing option, or one that is not an object, becomes an empty string, so optionString
        // is never null after fromJson.
        item.optionString = option == null ? "" : option.toString();
        // optInt also accepts numeric strings, so "3" gives 3, and anything unreadable gives 1.
        item.quantity = json.optInt("quantity", 1);
        item.price = (float) json.optDouble("price", 0);
        item.imageUrl = json.optString("image_url");
        JSONArray images = json.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject imageJson = images.getJSONObject(i);
            ProductImage image = new ProductImage();
            image.url = imageJson.optString("url");
            // isNull is true for a missing key and for JSON null. Both give Java null here instead
            // of the text "null" that optString would return.
            image.video_src = imageJson.isNull("video_src") ? null : imageJson.getString("video_src");
            image.youtube_id = imageJson.isNull("youtube_id") ? null : imageJson.getString("youtube_id");
            image.altString = imageJson.optString("alt");
            item.extraImages.add(image);
        }
        return item;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<ProductImage> getExtraImages() {
        return extraImages;
    }

    public Integer getQuantity() {
        return quantity;
    }
}
