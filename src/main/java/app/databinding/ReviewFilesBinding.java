/*
 * Wraps the review-file layout: a ConstraintLayout root holding an AppCompatImageView with id
 * iv_play_video and a ShapeableImageView with id ivReviewFile. inflate builds the view tree and
 * hands it to bind. bind finds both children and builds the binding, or throws naming the child it
 * could not find. Callers that already hold an inflated view can call bind directly, and the
 * resulting fields stay fixed for the binding's life.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import online.himalayarudraksh.R;

/**
 * ReviewFilesBinding is a ViewBinding implementation for the 'layout_review_files.xml' layout file.
 * It holds references to the views in the layout.
 */
public final class ReviewFilesBinding implements ViewBinding {

    // The root layout of the binding
    @NonNull
    private final ConstraintLayout rootLayout;

    // View for the play video within the review file layout
    @NonNull
    public final AppCompatImageView ivPlayVideo;

    // View for the review file within the layout
    @NonNull
    public final ShapeableImageView ivReviewFile;

    // Private constructor for binding (invoked internally)
    private ReviewFilesBinding(@NonNull ConstraintLayout rootLayout,
                               @NonNull AppCompatImageView ivPlayVideo,
                               @NonNull ShapeableImageView ivReviewFile) {
        this.rootLayout = rootLayout;
        this.ivPlayVideo = ivPlayVideo;
        this.ivReviewFile = ivReviewFile;
    }

    /**
     * Creates a new ReviewFilesBinding instance from the provided View.
     *
     * @param view The View part of the layout.
     * @return ReviewFilesBinding instance bound to the layout.
     */
    @NonNull
    public static ReviewFilesBinding bind(@NonNull View view) {
        // Temporary variable to hold the ID of the view that might be missing.
        int id = R.id.iv_play_video;

        // Find the ivPlayVideo view in the layout.
        AppCompatImageView ivPlayVideo = ViewBindings.findChildViewById(view, R.id.iv_play_video);
        // The second lookup runs only when the first succeeds, so only one missing id is ever
        // reported: the first in lookup order.
        if (ivPlayVideo != null) {
            // Continue searching for the ivReviewFile view only if ivPlayVideo is found.
            id = R.id.ivReviewFile;

            // Find the ivReviewFile view in the layout.
            ShapeableImageView ivReviewFile = ViewBindings.findChildViewById(view, R.id.ivReviewFile);
            // A root that is not a ConstraintLayout fails on the cast below with
            // ClassCastException, not with the NullPointerException at the end.
            if (ivReviewFile != null) {
                // Cast the view to ConstraintLayout to create the binding instance.
                return new ReviewFilesBinding((ConstraintLayout) view, ivPlayVideo, ivReviewFile);
            }
        }

        // If any required view is not found, throw an exception.
        // The 'id' variable holds the missing view ID for better error reporting.
        String missingId = view.getResources().getResourceName(id);
        // getResourceName turns the numeric id into its full resource name, so the message names
        // the view instead of showing a bare integer.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Inflates the layout and returns a new ReviewFilesBinding instance.
     *
     * @param inflater The LayoutInflater to use for inflation
     * @param parent The parent ViewGroup into which the inflated layout will be placed
     * @param attachToParent Whether to attach the inflated layout to the parent ViewGroup
     * @return Inflated ViewBinding instance bound to R.layout.layout_review_files
     */
    @NonNull
    public static ReviewFilesBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        // Inflates with attach set to false even when attachToParent is true. Here parent only
        // supplies layout parameters, and the view is added by hand below.
        final View view = inflater.inflate(R.layout.layout_review_files, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, otherwise this call throws
            // NullPointerException.
            parent.addView(view);
        }
        // The view has already been added to parent at this point, so if a required child is
        // missing, bind throws after the attach step.
        return ReviewFilesBinding.bind(view);
    }

    /**
     * Returns the root view of the layout associated with this binding.
     *
     * @return The root view of the layout.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same object that bind received and cast.
        return rootLayout;
    }
}
