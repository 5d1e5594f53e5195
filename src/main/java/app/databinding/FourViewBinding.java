/*
 * Binds an already inflated layout whose root is a ConstraintLayout holding four child views with
 * the ids four, one, three and two. bind looks up each child in turn and either returns a binding
 * holding all of them or throws, naming the first id it could not find. getRoot then returns the
 * same root view that bind received.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import online.himalayarudraksh.R;

public final class FourViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Holds the same object as rootLayout, because bind passes the root view for both parameters.
   */
  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final View viewFour;

  @NonNull
  public final View viewOne;

  @NonNull
  public final View viewThree;

  @NonNull
  public final View viewTwo;

  private FourViewBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout constraintRoot, @NonNull View viewFour, @NonNull View viewOne,
      @NonNull View viewThree, @NonNull View viewTwo) {
    this.rootLayout = rootLayout;
    this.constraintRoot = constraintRoot;
    this.viewFour = viewFour;
    this.viewOne = viewOne;
    this.viewThree = viewThree;
    this.viewTwo = viewTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FourViewBinding bind(@NonNull View rootView) {
    // 'id' tracks the view being looked up so a missing one can be reported by name.
    int id;
    // Each lookup sets id before searching, so breaking out of this labelled block leaves id on
    // the view that was missing. For example, if four is found but one is absent, the exception
    // names one and the last two lookups never run.
    missingId: {
      id = R.id.four;
      View viewFour = ViewBindings.findChildViewById(rootView, id);
      if (viewFour == null) {
        break missingId;
      }

      id = R.id.one;
      View viewOne = ViewBindings.findChildViewById(rootView, id);
      if (viewOne == null) {
        break missingId;
      }

      id = R.id.three;
      View viewThree = ViewBindings.findChildViewById(rootView, id);
      if (viewThree == null) {
        break missingId;
      }

      id = R.id.two;
      View viewTwo = ViewBindings.findChildViewById(rootView, id);
      if (viewTwo == null) {
        break missingId;
      }

      // Throws ClassCastException rather than the NullPointerException below if rootView is not a
      // ConstraintLayout.
      return new FourViewBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView, viewFour,
          viewOne, viewThree, viewTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
