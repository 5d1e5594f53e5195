/*
 * Exposes the zipcode validator layout's check button, status text, container and zipcode field as
 * final fields. TemplateZipcodeValidatorBindingImpl finds the views and passes them to the
 * constructor, which forwards the root and the count of observed fields to ViewDataBinding.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;

public abstract class TemplateZipcodeValidatorBinding extends ViewDataBinding {
  @NonNull
  public final FontTextView checkButton;

  @NonNull
  public final FontTextView deliveryStatusText;

  @NonNull
  public final LinearLayout zipcodeContainer;

  @NonNull
  public final FontEditText zipcodeEditText;

  protected TemplateZipcodeValidatorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FontTextView checkButton, FontTextView deliveryStatusText,
      LinearLayout zipcodeContainer, FontEditText zipcodeEditText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkButton = checkButton;
    this.deliveryStatusText = deliveryStatusText;
    this.zipcodeContainer = zipcodeContainer;
    this.zipcodeEditText = zipcodeEditText;
  }
}
