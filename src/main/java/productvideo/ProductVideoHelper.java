/*
 * Resolves and opens product videos: hasVideoTag checks an alt text for a tag, showVideoOverlay
 * makes an ImageView a visible play button labelled with the product title, and openVideo builds a
 * URL and starts an ACTION_VIEW intent for it.
 */
package productvideo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.qualaro.model.CartItem;

import org.json.JSONObject;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import online.himalayarudraksh.R;

/**
 * Product videos named by an image's alt text ("video:URL" or "youtube:ID") or by its
 * youtube_id, opened in the app that plays them.
 */
public class ProductVideoHelper {
    /**
     * find matches anywhere in the text and group 2 stops at whitespace: "Watch youtube:abc123
     * now" gives youtube and abc123.
     */
    private static final Pattern VIDEO_TAG = Pattern.compile("(video|youtube):(\\S+)");
    private static final String YOUTUBE_URL = "https://www.youtube.com/watch?v=";

    public static boolean hasVideoTag(String altText) {
        return altText != null && VIDEO_TAG.matcher(altText).find();
    }

    /** Shows the play button over a page that holds a video. */
    public static void showVideoOverlay(JSONObject productJson, ImageView overlay, Context context, CartItem product, String altText) {
        overlay.setImageResource(R.drawable.ic_baseline_play_arrow_36);
        overlay.setContentDescription(context.getString(R.string.play_video, productJson.optString("title")));
        overlay.setVisibility(View.VISIBLE);
    }

    /** Opens the video that the alt text's tag names, else the YouTube video of the image with that alt text. */
    public static void openVideo(String altText, Context context, CartItem product) {
        String url = null;
        Matcher tag = VIDEO_TAG.matcher(altText == null ? "" : altText);
        if (tag.find()) {
            // A youtube id is appended to the watch URL; a video tag's value is used as the URL
            // itself.
            url = tag.group(1).equals("youtube") ? YOUTUBE_URL + tag.group(2) : tag.group(2);
        } else {
            for (CartItem.ProductImage image : product.getExtraImages()) {
                // Compares the whole alt text, so the first extra image with an equal altString
                // and a non-empty youtube_id wins.
                if (Objects.equals(image.altString, altText) && image.youtube_id != null && !image.youtube_id.isEmpty()) {
                    url = YOUTUBE_URL + image.youtube_id;
                    break;
                }
            }
        }
        // With neither a tag nor such an image, nothing opens.
        if (url != null) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
