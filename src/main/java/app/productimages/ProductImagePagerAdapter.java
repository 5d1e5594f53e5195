/*
 * Shows a product's images as ViewPager pages, with the product's own image URL as a single page
 * when the list is empty. Each page gets its own ExoPlayer, stored as the page view's tag and
 * released in destroyItem. Tapping a page's image opens a full-screen zoom dialog. Tapping the
 * video overlay either plays the video inline or hands it to ProductVideoHelper.openVideo. The
 * position field, set through onPageChanged, picks the entry that overlay clicks read and the key
 * under which playVideo records the player view; onPageChanged also pauses every recorded player.
 */
package app.productimages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.qualaro.image.QualaroImageView;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConfig2;
import com.qualaro.model.CartItem;
import com.qualaro.robin.activity.ProductDetailsActivity;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.utils.ZoomableImageView;
import com.qualaro.widget.CustomFrameLayoutAspectRatio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import online.himalayarudraksh.R;

import org.json.JSONObject;

import productvideo.ProductVideoHelper;

public class ProductImagePagerAdapter extends PagerAdapter {


    /**
     * Receives the players map whenever a video starts inline and whenever a player starts or
     * resumes playing, so the host can pause or release them.
     */
    public interface PlayersListener {
        void onPlayersUpdated(HashMap<Integer, StyledPlayerView> players);
    }

    Context context;
    /**
     * Keyed by page index, filled only by playVideo, read by pauseAllPlayers; entries are not
     * removed when a page is destroyed.
     */
    HashMap<Integer,StyledPlayerView> players;
    private JSONObject productJson;
    private String imageUrl;
    private CartItem product;
    /**
     * Holds the caller's list object itself, not a copy.
     */
    private List<CartItem.ProductImage> images = new ArrayList<>();
    /**
     * Height in pixels, truncated to int from ProductDetailsActivity.productImageHeight; used as
     * the image override height and in getAspectRatio.
     */
    private int imageHeight=0;
    private PlayersListener listener;
    /**
     * Current page as last passed to onPageChanged; starts at 0.
     */
    private int position;
    /**
     * The product supplies the fallback image URL used whenever images is empty.
     */
    public ProductImagePagerAdapter(Context context,CartItem product,List<CartItem.ProductImage> images,JSONObject productJson) {
        super();
        this.context = context;
        this.product = product;
        imageUrl = product.getImageUrl();
        this.images = images;
        this.productJson = productJson;
        imageHeight = (int) ProductDetailsActivity.productImageHeight;
        players = new HashMap<>();
    }
    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too.
     */
    public void updateImages(List<CartItem.ProductImage> newImages) {
        images.clear();
        images.addAll(newImages);
        notifyDataSetChanged();
    }

    /** Every page is made again after updateImages, so each shows its new image. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // An empty list still yields one page, which shows imageUrl.
        if (images.size() > 0){
            return images.size();
        }else{
            return 1;
        }
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate((R.layout.template_product_images), container, false);
        QualaroImageView productImage = (QualaroImageView) itemView.findViewById(R.id.product_image);
        ImageView overLayImage=(ImageView) itemView.findViewById(R.id.video_overlay_image);
        // A non-null ProductDetailsActivity.imageAspectFill wins; only when it is null does
        // AppConfig.PRODUCT_IMG_ASPECT_FILL choose between crop and fit.
        Boolean fillProductImage = ProductDetailsActivity.imageAspectFill;
        if(fillProductImage != null){
            if(fillProductImage){
                productImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                productImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }else if(AppConfig.PRODUCT_IMG_ASPECT_FILL){
            productImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            productImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Built for every page, even one with no video, so destroyItem always finds a player in
        // the tag to release.
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        // destroyItem releases it with the page.
        itemView.setTag(R.id.player_view, player);
        StyledPlayerView playerView;
        playerView = itemView.findViewById(R.id.player_view);
        CustomFrameLayoutAspectRatio aspectRatioLayout = itemView.findViewById(R.id.aspectratiolayout);
        ImageView refreshImage = itemView.findViewById(R.id.refresh_image);
        ImageView muteImage=itemView.findViewById(R.id.mute_unmute_image);
        refreshImage.setVisibility(View.GONE);
        muteImage.setVisibility(View.GONE);
        // Tapping the video area while playing briefly brings back the pause and mute icons.
        aspectRatioLayout.setOnClickListener(view -> onContainerClick(player, refreshImage, muteImage, view));
        try{
            Player.Listener listener = new Player.Listener() {
                    // The first argument is the new play-when-ready flag: true shows the pause
                    // icon and notifies the PlayersListener, false leaves the play icon and mute
                    // icon showing.
                    @Override
                    public void onPlayWhenReadyChanged(
                            boolean isPlaying, int playbackState) {
                            if(isPlaying) {
                                showPauseIcon(player, refreshImage, muteImage);
                                if (ProductImagePagerAdapter.this.listener!=null){
                                        ProductImagePagerAdapter.this.listener.onPlayersUpdated(players);
                                }
                            }
                            else {
                                //Show play button
                                refreshImage.setImageResource(R.drawable.ic_baseline_play_arrow_36);
                                refreshImage.setVisibility(View.VISIBLE);
                                muteImage.setVisibility(View.VISIBLE);
                               }
                    }
                };
            player.addListener(listener);
            } catch (Exception e){
                e.printStackTrace();
            }
            overLayImage.setVisibility(View.GONE);
            String altText = "";
            // The overlay stays hidden unless product video is enabled and this page has a video
            // tag in its alt text or a non-empty video_src.
            if(AppConfig2.productVideoEnabled){
                try{
                    // Alt text comes from product.extraImages at this page index; a shorter list
                    // leaves it empty.
                    if (product.extraImages.size() > position) {
                        altText = product.extraImages.get(position).altString;
                    }
                    // With images empty, images.get throws; the catch only logs, so the overlay
                    // stays hidden.
                    if(ProductVideoHelper.hasVideoTag(altText)
                            || (images.get(position).video_src != null && !images.get(position).video_src.equals(""))) {
                        ProductVideoHelper.showVideoOverlay(productJson, overLayImage, context, product, altText);
                    }
                }catch (Exception e){
                    MyApplicationKt.logException(e, false);
                    e.printStackTrace();
                }

            }
            String finalAltText = altText;
            // Uses the page's own index, captured from the parameter.
            productImage.setOnClickListener(view -> onImageClick(position, view));
            // handleOverlayClick reads the position field, the page last passed to onPageChanged,
            // not this lambda's index.
            overLayImage.setOnClickListener(view -> handleOverlayClick(finalAltText, productImage, aspectRatioLayout, overLayImage, playerView, player, refreshImage, muteImage, view));

        try {
            Drawable placeHolder = AppUtils.getPlaceholderDrawable(context, true);
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // If AppUtils.dpToPx(30.0) returns 90, a 1080-pixel-wide screen gives 1080 − 180 =
            // 900.
            int imageWidth = metrics.widthPixels - AppUtils.dpToPx(30.0) * 2;
            String image_src = imageUrl;
            // With images empty, page 0 shows imageUrl.
            if (images.size() > 0){
                image_src = images.get(position).url;
            }

            RequestOptions options;
            try {
                options = new RequestOptions().override(imageWidth, imageHeight).centerInside().placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();

                // Takes everything from the last dot, so "a/b.gif?v=2" gives ".gif?v=2", which
                // still counts as a GIF; a URL with no dot makes substring(-1) throw, which sends
                // loading to the fallback.
                String extension = image_src.substring(image_src.lastIndexOf("."));
                if (extension.contains(".gif")) {
                    Glide.with(context).asGif().load(image_src).into(productImage);
                } else {
                    productImage.loadImage(image_src, options);
                }
            } catch (Exception ex) {
                // Fallback loader: plain Glide with a cross-fade instead of
                // QualaroImageView.loadImage. A null source throws again here and reaches the outer
                // catch, so nothing is loaded.
                options = new RequestOptions().override(imageWidth, imageHeight).centerInside().placeholder(placeHolder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                if (image_src.contains(".gif")) {
                    Glide.with(context).asGif().load(image_src).into(productImage);
                } else {
                    Glide.with(context).load(image_src).transition(DrawableTransitionOptions.withCrossFade()).apply(options).into(productImage);
                }
                MyApplicationKt.logException(ex, false);
                ex.printStackTrace();
            }

        } catch (Exception e) {
            MyApplicationKt.logException(e, false);
                e.printStackTrace();
        }
        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    /**
     * Called two seconds after showPauseIcon; if playback was paused in between, the icons stay
     * visible.
     */
    private static void hideOverlayWhenPlaying(ExoPlayer player, ImageView refreshImage, ImageView muteImage){
        if(player.getPlayWhenReady()){
            refreshImage.setVisibility(View.GONE);
            muteImage.setVisibility(View.GONE);
        }
    }
    /**
     * Each call posts a new delayed hide, so rapid taps queue several, and each hides the icons
     * only if playing at that moment.
     */
    private void showPauseIcon(ExoPlayer player, ImageView refreshImage, ImageView muteImage) {
        try {
            refreshImage.setVisibility(View.VISIBLE);
            refreshImage.setImageResource(R.drawable.ic_baseline_pause_circle_outline_36);
            muteImage.setVisibility(View.VISIBLE);
            // Hide the controls again after two seconds if the video is still playing
            new Handler().postDelayed(() -> hideOverlayWhenPlaying(player, refreshImage, muteImage), 2000);
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Flips play-when-ready; the Player.Listener then swaps the icon between play and pause.
     */
    private static void toggleVideoPlayback(StyledPlayerView playerView, View playImage) {
        try {
            if(playerView.getPlayer().getPlayWhenReady()){
                playerView.getPlayer().setPlayWhenReady(false);
            }
            else{

                playerView.getPlayer().setPlayWhenReady(true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Volume 0 means muted; unmuting sets full volume 1 and shows the volume-up icon, muting shows
     * the volume-off icon.
     */
    private static void toggleMute(ExoPlayer player, ImageView mute, View view){
        try{
            if(player.getVolume()==0){
                mute.setImageResource(R.drawable.ic_baseline_volume_up_24);
                player.setVolume(1);
            }
            else{
                mute.setImageResource(R.drawable.ic_baseline_volume_off_36);
                player.setVolume(0);

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Only views registered by playVideo are paused; a null entry is skipped, and any exception is
     * logged and ends the loop.
     */
    private void pauseAllPlayers(){
        try{
            for (Map.Entry<Integer, StyledPlayerView> entry : players.entrySet()) {
                StyledPlayerView playerView = entry.getValue();
                if (playerView != null) {
                    playerView.getPlayer().setPlayWhenReady(false);
                }
            }
        }
        catch (Exception e){
            MyApplicationKt.logException(e, false);
            e.printStackTrace();
        }
    }

    // Ratio of the product image height to the screen width
    float getAspectRatio(){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // For example, imageHeight 800 on a 1080-pixel-wide screen gives about 0.74; float
        // division means a zero width gives infinity rather than throwing.
        return (float) imageHeight/width;
    }

    public void setListener(PlayersListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while paused, since the play icon is already showing then.
     */
    private void onContainerClick(
            ExoPlayer player, ImageView refreshImage, ImageView muteImage, View view) {
        if (player.getPlayWhenReady()) {
            showPauseIcon(player, refreshImage, muteImage);
        }
    }

    /**
     * The view argument is unused; only the page index matters.
     */
    private void onImageClick(int position, View view) {
        showZoomDialog(position);
    }

    // Fallback that reads the video data from the product's extra images
    private void bindVideo(
            String finalAltText,
            QualaroImageView productImage,
            ImageView overLayImage,
            CustomFrameLayoutAspectRatio aspectRatioLayout,
            StyledPlayerView playerView,
            ExoPlayer player,
            ImageView refreshImage,
            ImageView muteImage

    ) {
        try {
            // Plays inline only when the extra image has a non-empty video_src and no youtube_id;
            // otherwise openVideo handles the alt text. An out-of-range index is caught and only
            // printed.
            if (
                    (product.getExtraImages().get(position).video_src != null && !product.getExtraImages().get(position).video_src.equals(""))
                            && (product.getExtraImages().get(position).youtube_id == null || product.getExtraImages().get(position).youtube_id.equals(""))) {
                if (product.getExtraImages().get(position).video_src != null && !product.getExtraImages().get(position).video_src.equals("")) {

                        productImage.setVisibility(View.GONE);
                    aspectRatioLayout.setVisibility(View.VISIBLE);
                        aspectRatioLayout.setAspectRatio(getAspectRatio());
                        overLayImage.setVisibility(View.GONE);
                        playVideo(product.getExtraImages().get(position).video_src, playerView, player, refreshImage, muteImage);

                } else {
                    aspectRatioLayout.setVisibility(View.GONE);
                        productImage.setVisibility(View.VISIBLE);
                }
            } else {
                ProductVideoHelper.openVideo(finalAltText, context, product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback loops, starts muted with controls hidden, and RESIZE_MODE_ZOOM is applied only when
     * AppConfig.PRODUCT_VIDEO_ASPECT_FILL is set.
     */
    private void playVideo(String videoSource, StyledPlayerView playerView, ExoPlayer player, ImageView refreshImage, ImageView muteImage) {
        try {
            if (AppConfig.PRODUCT_VIDEO_ASPECT_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            }
            playerView.setUseController(false);
            playerView.requestFocus();
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            playerView.setPlayer(player);
            List<MediaItem> mediaItems = new ArrayList<>();
            // A null source leaves the playlist empty, so prepare has nothing to play.
            if (videoSource != null) {
                mediaItems.add(MediaItem.fromUri(videoSource));
            }
            Objects.requireNonNull(playerView.getPlayer()).setMediaItems(mediaItems);
            playerView.getPlayer().prepare();
            playerView.getPlayer().setPlayWhenReady(true);


            muteImage.setImageResource(R.drawable.ic_baseline_volume_off_36);
            player.setVolume(0);
            // Recorded under the position field, so onPageChanged can pause it later.
            players.put(position,playerView);

            if (this.listener!=null  && players!=null){
                    this.listener.onPlayersUpdated(players);
            }

            // Click handlers are attached only once a video starts, so the play and mute icons do
            // nothing before that.
            refreshImage.setOnClickListener(view -> toggleVideoPlayback(playerView, view));
            muteImage.setOnClickListener(view -> toggleMute(player, muteImage, view));

        } catch (Exception exception) {
            MyApplicationKt.logException(exception, false);
            exception.printStackTrace();
        }
    }
    /**
     * Any exception while reading or playing the images entry falls back to bindVideo, which tries
     * the same through product.getExtraImages().
     */
    private void handleOverlayClick(
            String finalAltText,
            QualaroImageView productImage,
            CustomFrameLayoutAspectRatio aspectRatioLayout,
            ImageView overLayImage,
            StyledPlayerView playerView,
            ExoPlayer player,
            ImageView refreshImage,
            ImageView muteImage,
            View view) {
        String videoSource = null;
        try{
            // Throws when images is empty or shorter than the position field, which goes straight
            // to bindVideo.
            videoSource = images.get(position).video_src;
        }catch (Exception e){
            bindVideo(finalAltText, productImage, overLayImage, aspectRatioLayout, playerView, player, refreshImage, muteImage);
            MyApplicationKt.logException(e, false);
            e.printStackTrace();
            return;
        }

        try {
            // An inline video needs a non-empty video_src and an empty or null youtube_id.
            if (
                    (videoSource != null && !images.get(position).video_src.equals(""))
                            && (images.get(position).youtube_id == null || images.get(position).youtube_id.equals(""))) {

                if (images.get(position).video_src != null && !images.get(position).video_src.equals("")) {

                    productImage.setVisibility(View.GONE);
                    aspectRatioLayout.setVisibility(View.VISIBLE);
                    aspectRatioLayout.setAspectRatio(getAspectRatio());
                } else {
                    aspectRatioLayout.setVisibility(View.GONE);
                    productImage.setVisibility(View.VISIBLE);
                    return;
                }

            } else {
                // All other cases, YouTube ids included, go to the helper with the alt text.
                ProductVideoHelper.openVideo(finalAltText, context, product);
                return;
            }
        } catch (Exception e) {
            bindVideo(finalAltText, productImage, overLayImage, aspectRatioLayout, playerView, player, refreshImage, muteImage);
            MyApplicationKt.logException(e, false);
            e.printStackTrace();
            return;
        }
        try {
            overLayImage.setVisibility(View.GONE);
            // Reached only after the image was hidden and the video frame shown with the
            // screen-based aspect ratio.
            playVideo(images.get(position).video_src, playerView, player, refreshImage, muteImage);
        } catch (Exception ex) {
            bindVideo(finalAltText, productImage, overLayImage, aspectRatioLayout, playerView, player, refreshImage, muteImage);
            MyApplicationKt.logException(ex, false);
            ex.printStackTrace();
        }
    }

    /**
     * Errors, including a missing image source, are logged and no dialog is shown.
     */
    private void showZoomDialog(int position) {
        try {
            Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_layout);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Blurs the page behind the dialog, which is stretched to fill the screen.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
            ZoomableImageView zoomImage = (ZoomableImageView) dialog.findViewById(R.id.selected_image);
            ImageView gifImageView = (ImageView) dialog.findViewById(R.id.imgGif);
            String image_src = imageUrl;
            if (images.size() > 0){
                image_src = images.get(position).url;
            }
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();

            // Same extension test as on the page; GIFs go to a separate ImageView shown over the
            // zoom view.
            String extension = image_src.substring(image_src.lastIndexOf("."));
            if (extension.contains(".gif")) {
                gifImageView.setVisibility(View.VISIBLE);
                Glide.with(context).asGif().load(image_src).into(gifImageView);
            }else{
                gifImageView.setVisibility(View.GONE);
                Glide.with(context).load(image_src).apply(options).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Converting to a bitmap hands the ZoomableImageView a Bitmap; returning
                        // false still lets Glide set the drawable on the target as usual.
                        Bitmap icon = AppUtils.drawableToBitmap(resource);
                        zoomImage.setImageBitmap(icon);
                        return false;
                    }
                }).into(zoomImage);
            }
            ImageView close = (ImageView) dialog.findViewById(R.id.close_img);
            close.setOnClickListener(view -> dismissDialog(dialog, view));
            dialog.show();
        } catch (Exception e) {
            MyApplicationKt.logException(e, false);
            e.printStackTrace();
        }
    }

    /**
     * Pauses every recorded player, including one on the newly selected page, so no video keeps
     * playing after a swipe.
     */
    public void onPageChanged(int position) {
        try {
            this.position = position;

            pauseAllPlayers();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The template root must be a RelativeLayout, since both this and destroyItem cast the
        // page object to it.
        return view == ((RelativeLayout) object);
    }
    /**
     * Removes the page and releases the player stored in its tag; the players map keeps its entry
     * for that page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
        ((ExoPlayer) ((RelativeLayout) object).getTag(R.id.player_view)).release();
    }

}
