/*
 * Picks the binding class for an inflated layout from its layout id and the tag on its root view.
 * Each of the three layouts is checked in turn. A matching tag builds a new binding on the view, a
 * wrong tag throws, and an unknown layout id returns null.
 */
package androidx.databinding;

import android.view.View;

import app.databinding.TemplateProductSliderWidgetBindingImpl;
import app.databinding.TemplateProductWidgetBindingImpl;

import databinding.TemplateZipcodeValidatorBindingImpl;

import online.himalayarudraksh.R;

/**
 * The app's data-binding layouts and their binding classes, as the data-binding compiler writes
 * this mapper for an app.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The root's tag identifies which form of the layout was inflated. An untagged view cannot
        // be matched, so it fails before any layout id is compared.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.template_product_widget) {
            // Only the "_0" tag is accepted. For example, a template_product_widget root tagged
            // "layout/template_product_widget_1" reaches the throw below.
            if ("layout/template_product_widget_0".equals(tag)) {
                return new TemplateProductWidgetBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for template_product_widget is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.template_product_slider_widget) {
            if ("layout/template_product_slider_widget_0".equals(tag)) {
                return new TemplateProductSliderWidgetBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for template_product_slider_widget is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.template_zipcode_validator) {
            if ("layout/template_zipcode_validator_0".equals(tag)) {
                return new TemplateZipcodeValidatorBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for template_zipcode_validator is invalid. Received: " + tag);
        }
        // Layout ids other than these three are not handled by this mapper.
        return null;
    }
}
