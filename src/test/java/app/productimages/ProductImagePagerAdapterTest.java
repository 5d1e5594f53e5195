/*
 * Opens ProductDetailsActivity with a product JSON built in the test and checks its image pager.
 * The checks cover one page per image, GIF and bitmap loading, scale type, the zoom dialog, inline
 * video playback and its controls, external video links, and how players are paused and released
 * as pages change. start() opens a fresh activity for each product and clears the service's
 * recorded requests, and view() finds a page's views by adapter position. Glide is torn down after
 * each test, so image loads from one test do not reach the next.
 */
package app.productimages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConfig2;
import com.qualaro.model.CartItem;
import com.qualaro.robin.activity.ProductDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import online.himalayarudraksh.R;
import testing.App;
import testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ProductImagePagerAdapterTest {
    /**
     * Replaced by each start(), so a test can open several products in turn.
     */
    private ProductDetailsActivity activity;
    private ViewPager pager;

    @After
    public void releaseGlide() {
        // Resets Glide's shared instance, so loads still running cannot target the next test's
        // views.
        Glide.tearDown();
    }

    private static String file(String name) {
        // Image URLs point at files served under the configured API base, so their loads show up
        // in the recorded requests.
        return AppConfig.API_BASE_URL + "files/" + name;
    }

    /** An "images" entry for a file of the stand-in, then keys and values. */
    private static JSONObject image(String name, String... more) throws Exception {
        JSONObject image = new JSONObject().put("url", file(name)).put("alt", "Bead " + name);
        for (int i = 0; i < more.length; i += 2) {
            image.put(more[i], more[i + 1]);
        }
        return image;
    }

    private static JSONObject product(JSONObject... images) throws Exception {
        // image_url is the main image, used as the only page when the images array is empty.
        return new JSONObject().put("product_id", "rd-5").put("title", "5 Mukhi Rudraksha")
                .put("image_url", file("video_poster.png")).put("images", new JSONArray(List.of(images)));
    }

    private void start(JSONObject product) throws Exception {
        App.service().requests.clear();
        // The product travels as JSON text in the intent extra, and setup() creates and resumes
        // the activity so that the pager's first pages exist.
        activity = Robolectric.buildActivity(ProductDetailsActivity.class, new Intent()
                .putExtra(ProductDetailsActivity.EXTRA_PRODUCT, product.toString())).setup().get();
        pager = activity.findViewById(R.id.product_images_pager);
    }

    /** A view of the instantiated page for the given position. */
    private <T extends View> T view(int position, int id) throws Exception {
        // ViewPager keeps each child's adapter position in a non-public LayoutParams field, and
        // child order need not match position, so the field is read by reflection.
        Field field = ViewPager.LayoutParams.class.getDeclaredField("position");
        field.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (field.getInt(pager.getChildAt(i).getLayoutParams()) == position) {
                return pager.getChildAt(i).findViewById(id);
            }
        }
        // Only pages the pager has instantiated can be found; a page outside its offscreen range
        // fails here.
        throw new AssertionError("No page " + position);
    }

    /** Swipes to the page and taps its play button; returns the page's player view. */
    private StyledPlayerView tapOverlay(int position) throws Exception {
        // Switching without animation makes the page current at once, before its overlay is
        // tapped.
        pager.setCurrentItem(position, false);
        View overlay = view(position, R.id.video_overlay_image);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        return view(position, R.id.player_view);
    }

    private ImageView.ScaleType scaleType() throws Exception {
        return this.<ImageView>view(0, R.id.product_image).getScaleType();
    }

    @Test
    public void onePagePerImageWithGifsAsGifs() throws Exception {
        start(product(image("rudraksha.png"), image("rudraksha_turning.gif")));
        assertEquals(2, activity.getAdapter().getCount());
        ImageView png = view(0, R.id.product_image);
        ImageView gif = view(1, R.id.product_image);
        // GIF files decode to GifDrawable and PNG files to BitmapDrawable; the wait covers both
        // asynchronous loads.
        App.idleUntil(() -> png.getDrawable() instanceof BitmapDrawable && gif.getDrawable() instanceof GifDrawable);
        // With no image_aspect_fill on the product, FIT_CENTER is expected here.
        assertEquals(ImageView.ScaleType.FIT_CENTER, png.getScaleType());
    }

    @Test
    public void withoutImagesOnePageShowsTheMainImage() throws Exception {
        start(product());
        assertEquals(1, activity.getAdapter().getCount());
        // Only one child exists: the page built from the main image, which is requested from the
        // file server.
        assertEquals(1, pager.getChildCount());
        ImageView image = view(0, R.id.product_image);
        App.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(App.service().requests.contains("GET /files/video_poster.png"));
    }

    @Test
    public void scaleTypeFollowsTheProductElseTheSetting() throws Exception {
        // The product's image_aspect_fill overrides the app setting in either direction; without
        // it, the setting decides.
        AppConfig.PRODUCT_IMG_ASPECT_FILL = true;
        start(product(image("rudraksha.png")));
        assertEquals(ImageView.ScaleType.CENTER_CROP, scaleType());
        start(product(image("rudraksha.png")).put("image_aspect_fill", false));
        assertEquals(ImageView.ScaleType.FIT_CENTER, scaleType());
        AppConfig.PRODUCT_IMG_ASPECT_FILL = false;
        start(product(image("rudraksha.png")).put("image_aspect_fill", true));
        assertEquals(ImageView.ScaleType.CENTER_CROP, scaleType());
    }

    @Test
    public void tappingAnImageZoomsThatImageAndCloseDismisses() throws Exception {
        start(product(image("rudraksha.png"), image("rudraksha_turning.gif")));
        // Tapping a GIF page opens the zoom dialog with its GIF view visible.
        view(1, R.id.product_image).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView gif = dialog.findViewById(R.id.imgGif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        App.idleUntil(() -> gif.getDrawable() instanceof GifDrawable);
        // The close button dismisses the dialog.
        dialog.findViewById(R.id.close_img).performClick();
        assertFalse(dialog.isShowing());

        view(0, R.id.product_image).performClick();
        Dialog pngDialog = ShadowDialog.getLatestDialog();
        assertTrue(pngDialog.isShowing());
        // For a still image the GIF view is hidden, and the image loads into selected_image
        // instead.
        assertEquals(View.GONE, pngDialog.findViewById(R.id.imgGif).getVisibility());
        ImageView zoom = pngDialog.findViewById(R.id.selected_image);
        App.idleUntil(() -> zoom.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void videoPlaysInlineMutedAndLoopingWithItsControls() throws Exception {
        String video = file("bead.mp4");
        // With product video off, a page with video_src shows no play overlay; with it on, a plain
        // image page still shows none.
        AppConfig2.productVideoEnabled = false;
        start(product(image("rudraksha.png"), image("video_poster.png", "video_src", video)));
        assertEquals(View.GONE, view(1, R.id.video_overlay_image).getVisibility());
        AppConfig2.productVideoEnabled = true;
        start(product(image("rudraksha.png"), image("video_poster.png", "video_src", video)));
        assertEquals(View.GONE, view(0, R.id.video_overlay_image).getVisibility());

        StyledPlayerView playerView = tapOverlay(1);
        Player player = playerView.getPlayer();
        View frame = view(1, R.id.aspectratiolayout);
        assertEquals(View.VISIBLE, frame.getVisibility());
        assertEquals(View.GONE, view(1, R.id.product_image).getVisibility());
        assertEquals(View.GONE, view(1, R.id.video_overlay_image).getVisibility());
        // Inline playback starts at once, muted, repeating the whole item, and zooms the video to
        // fill the frame.
        assertTrue(player.getPlayWhenReady());
        assertEquals(0f, player.getVolume(), 0f);
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertEquals(Uri.parse(video), player.getCurrentMediaItem().localConfiguration.uri);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, playerView.getResizeMode());
        App.idleUntil(() -> frame.getWidth() > 0);
        // Once laid out, the video frame is square.
        assertEquals(frame.getWidth(), frame.getHeight());

        View refresh = view(1, R.id.refresh_image);
        View mute = view(1, R.id.mute_unmute_image);
        // After two idle seconds the controls are hidden, and tapping the frame shows them again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, refresh.getVisibility());
        frame.performClick();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.VISIBLE, mute.getVisibility());
        // Refresh toggles playback between paused and playing, and mute toggles the volume between
        // 0 and 1.
        refresh.performClick();
        assertFalse(player.getPlayWhenReady());
        refresh.performClick();
        assertTrue(player.getPlayWhenReady());
        mute.performClick();
        assertEquals(1f, player.getVolume(), 0f);
        mute.performClick();
        assertEquals(0f, player.getVolume(), 0f);
    }

    @Test
    public void youtubeAndTaggedVideosOpenOutsideTheApp() throws Exception {
        // Page 1 has both a video_src and a youtube_id, and the YouTube id wins; pages 2 and 3
        // carry the link in alt, with a youtube: or a video: prefix.
        start(product(image("rudraksha.png"), image("video_poster.png", "video_src", file("a.mp4"), "youtube_id", "rudrakshaFilm1"),
                image("rudraksha.png", "alt", "youtube:beadFilm2"), image("rudraksha.png", "alt", "video:" + file("a.mp4"))));
        String[] opened = {"https://www.youtube.com/watch?v=rudrakshaFilm1",
                "https://www.youtube.com/watch?v=beadFilm2", file("a.mp4")};
        // Each tap starts a VIEW intent for the external URL; the intents are checked in page
        // order.
        for (int i = 1; i <= 3; i++) {
            tapOverlay(i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(opened[i - 1]), intent.getData());
        }
    }

    @Test
    public void swipingPausesEveryPlayerAndTheListenerHearsThem() throws Exception {
        start(product(image("rudraksha.png"), image("video_poster.png", "video_src", file("a.mp4")),
                image("video_poster.png", "video_src", file("b.mp4"))));
        HashMap<Integer, StyledPlayerView> heard = new HashMap<>();
        // The listener gets a map from position to player view, and each call replaces the
        // previous map.
        activity.getAdapter().setListener(players -> {
            heard.clear();
            heard.putAll(players);
        });
        Player first = tapOverlay(1).getPlayer();
        StyledPlayerView second = tapOverlay(2);
        // Starting the second video pauses the first, and the map then holds both players.
        assertFalse(first.getPlayWhenReady());
        assertTrue(second.getPlayer().getPlayWhenReady());
        assertEquals(List.of(1, 2), List.copyOf(heard.keySet()));
        assertEquals(second, heard.get(2));
        first.setPlayWhenReady(true);
        // The first player is forced back on; swiping to an image page then pauses every player in
        // the map.
        pager.setCurrentItem(0, false);
        assertFalse(first.getPlayWhenReady());
        assertFalse(second.getPlayer().getPlayWhenReady());
    }

    @Test
    public void aPageSwipedOutOfReachReleasesItsPlayer() throws Exception {
        start(product(image("video_poster.png", "video_src", file("a.mp4")), image("rudraksha.png"), image("rudraksha.png")));
        // The ExoPlayer's playback looper thread shows whether the player is still alive.
        Thread playback = ((ExoPlayer) tapOverlay(0).getPlayer()).getPlaybackLooper().getThread();
        assertTrue(playback.isAlive());
        // Two pages away the video page is destroyed, and releasing its player ends that thread.
        pager.setCurrentItem(2, false);
        App.idleUntil(() -> !playback.isAlive());
    }

    @Test
    public void updateImagesRedrawsEveryPageAndFollowsTheList() throws Exception {
        start(product(image("rudraksha.png"), image("rudraksha.png"), image("rudraksha.png")));
        CartItem.ProductImage png = new CartItem.ProductImage();
        CartItem.ProductImage gif = new CartItem.ProductImage();
        png.url = file("rudraksha.png");
        gif.url = file("rudraksha_turning.gif");
        // updateImages replaces the list, so the page count and the pages follow it; the first
        // page now loads the GIF.
        activity.getAdapter().updateImages(List.of(gif, png));
        assertEquals(2, activity.getAdapter().getCount());
        App.idleUntil(() -> pager.getChildCount() == 2);
        ImageView page = view(0, R.id.product_image);
        App.idleUntil(() -> page.getDrawable() instanceof GifDrawable);

        // Shrinking the list to one image leaves a single page showing the bitmap.
        activity.getAdapter().updateImages(List.of(png));
        App.idleUntil(() -> pager.getChildCount() == 1);
        ImageView only = view(0, R.id.product_image);
        App.idleUntil(() -> only.getDrawable() instanceof BitmapDrawable);
    }
}
