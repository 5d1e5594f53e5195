/*
 * Wraps the rewynd template layout: a LinearLayout root holding a LinearLayoutCompat with id
 * llParentView and a TitleWidget with id twTitleWidget. inflate creates the view tree and passes
 * it to bind. bind looks up the two children in order and builds the binding, or throws with the
 * resource name of the first one it could not find. getRoot returns the root that bind received.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.qualaro.robin.kotlin.ui.home.widgets.TitleWidget;

import online.himalayarudraksh.R;

/**
 * {@link ViewBinding} implementation for {@code R.layout.layout_rewynd_template}.
 * This binding holds a reference to the root view {@link LinearLayout} and two child views:
 * {@link LinearLayoutCompat} with id {@code llParentView} and {@link TitleWidget} with id {@code twTitleWidget}.
 */
public final class RewyndTemplateBinding implements ViewBinding {

    /**
     * The outer root view of the layout.
     */
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * The parent view {@link LinearLayoutCompat} with id {@code llParentView}.
     */
    @NonNull
        public final LinearLayoutCompat llParentView;

    /**
     * The title widget {@link TitleWidget} with id {@code twTitleWidget}.
     */
    @NonNull
        public final TitleWidget twTitleWidget;

    /**
     * Only bind calls this, and only after both children have been found, so every field is
     * non-null from construction on.
     */
    private RewyndTemplateBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull LinearLayoutCompat llParentView,
            @NonNull TitleWidget twTitleWidget) {
        this.rootLayout = rootLayout;
        this.llParentView = llParentView;
        this.twTitleWidget = twTitleWidget;
    }

    /**
     * Inflates and returns a new {@link RewyndTemplateBinding} for the given layout inflater
     * and parent container. This is the standard inflation method for view binding.
     *
     * @param inflater the layout inflater used to inflate the layout
     * @param parent the parent view where ViewBinding will be inflated
     * @param attachToParent true if the inflated layout should be attached to the parent
     * @return a new instance of {@link RewyndTemplateBinding}
     */
    @NonNull
    public static RewyndTemplateBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passes false for attach so that parent only supplies layout parameters. The real attach,
        // if requested, happens just below.
        final View view = inflater.inflate(R.layout.layout_rewynd_template, parent, false);
        if (attachToParent) {
            // If attachToParent is true while parent is null, this throws NullPointerException.
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Binds an already inflated {@link View} to a new {@link RewyndTemplateBinding}.
     *
     * @param view the root view of the rewynd_template layout
     * @return a new instance of {@link RewyndTemplateBinding}
     * @throws NullPointerException if any required view is missing in the given layout
     */
    @NonNull
    public static RewyndTemplateBinding bind(@NonNull View view) {
        // Temporary id reference used for error reporting
        int id = R.id.llParentView;

        // Find the llParentView
        LinearLayoutCompat llParentView = ViewBindings.findChildViewById(view, R.id.llParentView);
        // twTitleWidget is searched for only once llParentView exists. If llParentView is missing,
        // id still holds R.id.llParentView when the error is built.
        if (llParentView != null) {
            // Find the twTitleWidget only if llParentView is found
            id = R.id.twTitleWidget;
            TitleWidget twTitleWidget = ViewBindings.findChildViewById(view, R.id.twTitleWidget);
            if (twTitleWidget != null) {
                // view must be a LinearLayout, or this cast throws ClassCastException.
                return new RewyndTemplateBinding(
                    (LinearLayout) view,
                    llParentView,
                    twTitleWidget
                );
            }
        }

        // If any required view is not found, throw NullPointerException with the missing view id
        String missingId = view.getResources().getResourceName(id);
        // For example, if llParentView is found but twTitleWidget is absent, id was left at
        // R.id.twTitleWidget, so the message names that widget.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Returns the root view of the rewynd_template layout.
     *
     * @return the root {@link LinearLayout}
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Same object that bind received as its view argument.
        return rootLayout;
    }
}
