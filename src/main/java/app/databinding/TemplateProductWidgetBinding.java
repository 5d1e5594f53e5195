/*
 * Declares the data-binding class for template_product_widget, a product card with an image, an
 * out-of-stock overlay, a rating, the name, prices, a wishlist button, quantity controls, a
 * contact-for-price widget and an add-to-cart button. It holds one bindable variable, product.
 * setProduct stores that variable, and the concrete subclass reads it to fill the two quantity
 * text views. The static inflate methods delegate to ViewDataBinding, which creates the concrete
 * binding and passes every view to the protected constructor in a fixed parameter order.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.qualaro.image.QualaroImageView;
import com.qualaro.model.CartItem;
import com.qualaro.robin.kotlin.customWidget.contactforprice.ContactForPriceWidget;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontTextView;

import online.himalayarudraksh.R;

public abstract class TemplateProductWidgetBinding extends ViewDataBinding {
  @NonNull
  public final CardView addBtnCardView;

  /**
   * addBtnCardView, addBtnMinusIv, addBtnPlusIv and addBtnQuantityText are mapped from ids that
   * carry a _bottom suffix, such as addBtn_minusiv_bottom.
   */
  @NonNull
  public final ImageView addBtnMinusIv;

  @NonNull
  public final ImageView addBtnPlusIv;

  @NonNull
  public final FontTextView addBtnQuantityText;

  @NonNull
  public final FontButton addToCartBtn;

  /**
   * Filled from the view with id clOutofstock.
   */
  @NonNull
  public final ConstraintLayout clOutOfStock;

  /**
   * Filled from the view with id contactForPriceWidgetId.
   */
  @NonNull
  public final ContactForPriceWidget contactForPriceWidget;

  @NonNull
  public final CardView cvQuantityTrigger;

  /**
   * Typed as a RelativeLayout, not a FrameLayout.
   */
  @NonNull
  public final RelativeLayout flPlusMinusTrigger;

  @NonNull
  public final FrameLayout flQuantityTriggerLayout;

  @NonNull
  public final ImageView ivMinusBtn;

  @NonNull
  public final ImageView ivOverlayImage;

  @NonNull
  public final ImageView ivPlusBtn;

  @NonNull
  public final ImageView ivQuantityTriggerPlusButton;

  @NonNull
  public final LinearLayout lLQuantityManipulator;

  @NonNull
  public final LinearLayoutCompat lLRatingView;

  @NonNull
  public final LinearLayoutCompat llProductDetails;

  @NonNull
  public final LinearLayout minusContainerCenter;

  @NonNull
  public final QualaroImageView outOfStockImage;

  /**
   * The layout's root, at array slot 0 in the concrete binding, and public unlike the roots of the
   * plain view bindings.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LinearLayout plusContainerCenter;

  @NonNull
  public final LinearLayout priceLayout;

  @NonNull
  public final QualaroImageView productImage;

  @NonNull
  public final RelativeLayout rlAddBtnParent;

  @NonNull
  public final RelativeLayout rlContactForPrice;

  @NonNull
  public final RelativeLayout rlPlusMinusLayout;

  @NonNull
  public final FontTextView tvAlternateDiscount;

  @NonNull
  public final FontTextView tvDiscountPercentage;

  @NonNull
  public final FontTextView tvOutOfStock;

  @NonNull
  public final FontTextView tvProductName;

  /**
   * Unlike most fields here, this one has no id entry in the concrete binding's map; it is reached
   * at slot 1, and executeBindings sets its text from product's quantity.
   */
  @NonNull
  public final FontTextView tvQuantityTop;

  /**
   * Reached at slot 2 without an id entry, and always given the same text as tvQuantityTop.
   */
  @NonNull
  public final FontTextView tvQuantityBottom;

  @NonNull
  public final FontTextView tvRatingCount;

  @NonNull
  public final FontTextView tvRetailPrice;

  @NonNull
  public final FontTextView tvSecondaryRetailPrice;

  @NonNull
  public final FontTextView tvSelectedOptionTitle;

  @NonNull
  public final FontTextView tvSellingPrice;

  @NonNull
  public final FontTextView tvSubtitle;

  @NonNull
  public final FontTextView tvTotalReviewCount;

  /**
   * Filled from the view with id vendor_text.
   */
  @NonNull
  public final FontTextView vendorText;

  @NonNull
  public final ImageView wishButtonCenter;

  @NonNull
  public final RelativeLayout wishlistLayoutCenter;

  /**
   * Written only through setProduct and read in executeBindings to derive the quantity text. Null
   * is allowed and leaves both quantity views with null text.
   */
  @Bindable
  protected CartItem product;

  /**
   * The parameter order must match the casts in the concrete constructor, which picks each view by
   * array slot. Swapping two parameters of the same type would still compile but would bind the
   * wrong views.
   */
  protected TemplateProductWidgetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView addBtnCardView, ImageView addBtnMinusIv,
      ImageView addBtnPlusIv, FontTextView addBtnQuantityText, FontButton addToCartBtn,
      ConstraintLayout clOutOfStock, ContactForPriceWidget contactForPriceWidget,
      CardView cvQuantityTrigger, RelativeLayout flPlusMinusTrigger,
      FrameLayout flQuantityTriggerLayout, ImageView ivMinusBtn, ImageView ivOverlayImage,
      ImageView ivPlusBtn, ImageView ivQuantityTriggerPlusButton, LinearLayout lLQuantityManipulator,
      LinearLayoutCompat lLRatingView, LinearLayoutCompat llProductDetails,
      LinearLayout minusContainerCenter, QualaroImageView outOfStockImage,
      ConstraintLayout rootLayout, LinearLayout plusContainerCenter, LinearLayout priceLayout,
      QualaroImageView productImage, RelativeLayout rlAddBtnParent, RelativeLayout rlContactForPrice,
      RelativeLayout rlPlusMinusLayout, FontTextView tvAlternateDiscount,
      FontTextView tvDiscountPercentage, FontTextView tvOutOfStock, FontTextView tvProductName,
      FontTextView tvQuantityTop, FontTextView tvQuantityBottom, FontTextView tvRatingCount,
      FontTextView tvRetailPrice, FontTextView tvSecondaryRetailPrice,
      FontTextView tvSelectedOptionTitle, FontTextView tvSellingPrice, FontTextView tvSubtitle,
      FontTextView tvTotalReviewCount, FontTextView vendorText, ImageView wishButtonCenter,
      RelativeLayout wishlistLayoutCenter) {
    // The local field count passed here is 0 from the concrete class, so no observable fields
    // inside product are tracked.
    super(_bindingComponent, _root, _localFieldCount);
    this.addBtnCardView = addBtnCardView;
    this.addBtnMinusIv = addBtnMinusIv;
    this.addBtnPlusIv = addBtnPlusIv;
    this.addBtnQuantityText = addBtnQuantityText;
    this.addToCartBtn = addToCartBtn;
    this.clOutOfStock = clOutOfStock;
    this.contactForPriceWidget = contactForPriceWidget;
    this.cvQuantityTrigger = cvQuantityTrigger;
    this.flPlusMinusTrigger = flPlusMinusTrigger;
    this.flQuantityTriggerLayout = flQuantityTriggerLayout;
    this.ivMinusBtn = ivMinusBtn;
    this.ivOverlayImage = ivOverlayImage;
    this.ivPlusBtn = ivPlusBtn;
    this.ivQuantityTriggerPlusButton = ivQuantityTriggerPlusButton;
    this.lLQuantityManipulator = lLQuantityManipulator;
    this.lLRatingView = lLRatingView;
    this.llProductDetails = llProductDetails;
    this.minusContainerCenter = minusContainerCenter;
    this.outOfStockImage = outOfStockImage;
    this.rootLayout = rootLayout;
    this.plusContainerCenter = plusContainerCenter;
    this.priceLayout = priceLayout;
    this.productImage = productImage;
    this.rlAddBtnParent = rlAddBtnParent;
    this.rlContactForPrice = rlContactForPrice;
    this.rlPlusMinusLayout = rlPlusMinusLayout;
    this.tvAlternateDiscount = tvAlternateDiscount;
    this.tvDiscountPercentage = tvDiscountPercentage;
    this.tvOutOfStock = tvOutOfStock;
    this.tvProductName = tvProductName;
    this.tvQuantityTop = tvQuantityTop;
    this.tvQuantityBottom = tvQuantityBottom;
    this.tvRatingCount = tvRatingCount;
    this.tvRetailPrice = tvRetailPrice;
    this.tvSecondaryRetailPrice = tvSecondaryRetailPrice;
    this.tvSelectedOptionTitle = tvSelectedOptionTitle;
    this.tvSellingPrice = tvSellingPrice;
    this.tvSubtitle = tvSubtitle;
    this.tvTotalReviewCount = tvTotalReviewCount;
    this.vendorText = vendorText;
    this.wishButtonCenter = wishButtonCenter;
    this.wishlistLayoutCenter = wishlistLayoutCenter;
  }

  /**
   * Implementations store the value, mark the binding dirty and schedule a rebind. The views
   * change when bindings next execute, not during this call.
   */
  public abstract void setProduct(@Nullable CartItem product);

  @NonNull
  public static TemplateProductWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Convenience overload that supplies the default binding component set on DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TemplateProductWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument only fixes the return type, while the layout id selects what is inflated.
    return ViewDataBinding.<TemplateProductWidgetBinding>inflateInternal(inflater, R.layout.template_product_widget, root, attachToRoot, component);
  }
}
