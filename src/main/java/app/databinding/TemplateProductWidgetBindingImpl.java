/*
 * Concrete binding for the product card layout. The public constructor maps the whole view tree
 * into a 42-slot array and hands each view to the parent constructor by slot. Then it clears the
 * mapped tags, attaches itself to the root and invalidates everything. setProduct and
 * invalidateAll set bits in mDirtyFlags and request a rebind. executeBindings takes and clears
 * those bits under the lock, and when either bit is set it writes the product's quantity, as a
 * string, into both quantity text views.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import online.himalayarudraksh.R;

public class TemplateProductWidgetBindingImpl extends TemplateProductWidgetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings receives null for them.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each entry sends a view id to its slot in the bindings array. Slots 0, 1 and 2 are not
        // listed; they hold the root and the two quantity texts.
        sViewsWithIds.put(R.id.productImage, 3);
        sViewsWithIds.put(R.id.clOutofstock, 4);
        sViewsWithIds.put(R.id.outOfStockImage, 5);
        sViewsWithIds.put(R.id.tvOutOfStock, 6);
        sViewsWithIds.put(R.id.ivOverlayImage, 7);
        sViewsWithIds.put(R.id.lLRatingView, 8);
        sViewsWithIds.put(R.id.tvRatingCount, 9);
        sViewsWithIds.put(R.id.tvTotalReviewCount, 10);
        sViewsWithIds.put(R.id.llProductDetails, 11);
        sViewsWithIds.put(R.id.tvProductName, 12);
        sViewsWithIds.put(R.id.vendor_text, 13);
        sViewsWithIds.put(R.id.tvSelectedOptionTitle, 14);
        sViewsWithIds.put(R.id.tvSecondaryRetailPrice, 15);
        sViewsWithIds.put(R.id.price_layout, 16);
        sViewsWithIds.put(R.id.tvRetailPrice, 17);
        sViewsWithIds.put(R.id.tvSellingPrice, 18);
        sViewsWithIds.put(R.id.tvDiscountPercentage, 19);
        sViewsWithIds.put(R.id.tvAlternateDiscount, 20);
        sViewsWithIds.put(R.id.tvSubtitle, 21);
        sViewsWithIds.put(R.id.flQuantityTriggerLayout, 22);
        sViewsWithIds.put(R.id.wishlist_layout_center, 23);
        sViewsWithIds.put(R.id.wish_button_center, 24);
        sViewsWithIds.put(R.id.rlPlusMinusLayout, 25);
        sViewsWithIds.put(R.id.flPlusMinusTrigger, 26);
        sViewsWithIds.put(R.id.cvQuantityTrigger, 27);
        sViewsWithIds.put(R.id.ivQuantityTriggerPlusButton, 28);
        sViewsWithIds.put(R.id.lLQuantityManipulator, 29);
        sViewsWithIds.put(R.id.minus_container_center, 30);
        sViewsWithIds.put(R.id.ivMinusBtn, 31);
        sViewsWithIds.put(R.id.plus_container_center, 32);
        sViewsWithIds.put(R.id.ivPlusBtn, 33);
        sViewsWithIds.put(R.id.rlContactForPrice, 34);
        sViewsWithIds.put(R.id.contactForPriceWidgetId, 35);
        sViewsWithIds.put(R.id.rlAddBtnParent, 36);
        sViewsWithIds.put(R.id.addBtnCardView, 37);
        sViewsWithIds.put(R.id.addBtn_minusiv_bottom, 38);
        sViewsWithIds.put(R.id.addBtn_quantity_text_bottom, 39);
        sViewsWithIds.put(R.id.addBtn_plusiv_bottom, 40);
        sViewsWithIds.put(R.id.addToCartBtn, 41);
    }

    public TemplateProductWidgetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 42 is the array length, so slots 0 to 41 are valid, with 41 being the addToCartBtn slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 42, sIncludes, sViewsWithIds));
    }
    private TemplateProductWidgetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast takes a view by slot in the parent constructor's parameter order. For example,
        // slot 4, filled from id clOutofstock, becomes clOutOfStock.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[37]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.ImageView) bindings[40]
            , (com.qualaro.widget.other.FontTextView) bindings[39]
            , (com.qualaro.widget.other.FontButton) bindings[41]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (com.qualaro.robin.kotlin.customWidget.contactforprice.ContactForPriceWidget) bindings[35]
            , (androidx.cardview.widget.CardView) bindings[27]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.FrameLayout) bindings[22]
            , (android.widget.ImageView) bindings[31]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[28]
            , (android.widget.LinearLayout) bindings[29]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[8]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[11]
            , (android.widget.LinearLayout) bindings[30]
            , (com.qualaro.image.QualaroImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.LinearLayout) bindings[16]
            , (com.qualaro.image.QualaroImageView) bindings[3]
            , (android.widget.RelativeLayout) bindings[36]
            , (android.widget.RelativeLayout) bindings[34]
            , (android.widget.RelativeLayout) bindings[25]
            , (com.qualaro.widget.other.FontTextView) bindings[20]
            , (com.qualaro.widget.other.FontTextView) bindings[19]
            , (com.qualaro.widget.other.FontTextView) bindings[6]
            , (com.qualaro.widget.other.FontTextView) bindings[12]
            , (com.qualaro.widget.other.FontTextView) bindings[1]
            , (com.qualaro.widget.other.FontTextView) bindings[2]
            , (com.qualaro.widget.other.FontTextView) bindings[9]
            , (com.qualaro.widget.other.FontTextView) bindings[17]
            , (com.qualaro.widget.other.FontTextView) bindings[15]
            , (com.qualaro.widget.other.FontTextView) bindings[14]
            , (com.qualaro.widget.other.FontTextView) bindings[18]
            , (com.qualaro.widget.other.FontTextView) bindings[21]
            , (com.qualaro.widget.other.FontTextView) bindings[10]
            , (com.qualaro.widget.other.FontTextView) bindings[13]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.RelativeLayout) bindings[23]
            );
        // Clears the tags of the three views in slots 0, 1 and 2, the ones not listed in
        // sViewsWithIds.
        this.rootLayout.setTag(null);
        this.tvQuantityTop.setTag(null);
        this.tvQuantityBottom.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Overwrites the initial all-ones flags with 0x2 and schedules the first rebind. This way
        // the quantity texts are set even if setProduct is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending 0x1 is dropped. Because executeBindings
                // masks with 0x3, the bit 0x2 alone still triggers the full update.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 4 is accepted, the same id that setProduct passes to
        // notifyPropertyChanged, and any other id returns false. A non-CartItem passed with id 4
        // makes the cast throw ClassCastException.
        if (4 == variableId) {
            setProduct((com.qualaro.model.CartItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProduct(@Nullable com.qualaro.model.CartItem Product) {
        // Stores the value first, then sets bit 0x1 under the lock, notifies listeners of property
        // 4 and schedules a rebind.
        this.product = Product;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so changes made inside an existing product never
        // trigger a rebind. Only setProduct or invalidateAll does.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock. A setProduct arriving
        // during execution therefore sets a fresh bit and gets its own rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String productsQuantityTextBottomProductsQuantityStr = null;
        java.lang.Integer productQuantity = null;
        com.qualaro.model.CartItem product = this.product;

        // The mask 0x3 matches either flag. For example, flags of 0x1 after setProduct give 0x1 &
        // 0x3 = 1, so the quantity text is recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null product, productQuantity stays null.
                if (product != null) {
                    // read product.quantity
                    productQuantity = product.getQuantity();
                }

                // For example, a quantity of 3 gives the text "3". A null quantity or a null
                // product leaves the text null.
                if (productQuantity != null) {
                    // read product.quantity.toString()
                    productsQuantityTextBottomProductsQuantityStr = productQuantity.toString();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Both quantity views always receive the same string.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQuantityTop, productsQuantityTextBottomProductsQuantityStr);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvQuantityBottom, productsQuantityTextBottomProductsQuantityStr);
        }
    }
    // dirty flags: 0x1L product changed, 0x2L invalidate all
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
