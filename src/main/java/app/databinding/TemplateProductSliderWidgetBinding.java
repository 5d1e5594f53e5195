/*
 * Declares the data-binding class for template_product_slider_widget, which holds a LinearLayout
 * root, a RecyclerView and a TitleViewAllWidget and has no bindable variables. The static inflate
 * methods delegate to ViewDataBinding. ViewDataBinding creates the concrete subclass, which
 * supplies the views to the protected constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.qualaro.widget.other.TitleViewAllWidget;

import online.himalayarudraksh.R;

public abstract class TemplateProductSliderWidgetBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final RecyclerView rvSliderWidget;

  @NonNull
  public final TitleViewAllWidget titleViewAllWidget;

  protected TemplateProductSliderWidgetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout rootLayout, RecyclerView rvSliderWidget,
      TitleViewAllWidget titleViewAllWidget) {
    // Passes the observable local-field count straight to ViewDataBinding; the concrete subclass
    // passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.rvSliderWidget = rvSliderWidget;
    this.titleViewAllWidget = titleViewAllWidget;
  }

  @NonNull
  public static TemplateProductSliderWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component set on DataBindingUtil, for callers that have no
    // component of their own.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TemplateProductSliderWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument only fixes the return type, while the layout id passed here decides which
    // layout is inflated.
    return ViewDataBinding.<TemplateProductSliderWidgetBinding>inflateInternal(inflater, R.layout.template_product_slider_widget, root, attachToRoot, component);
  }
}
