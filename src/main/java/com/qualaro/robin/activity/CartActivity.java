/*
 * Shows the cart layout, computes the cart total before the delivery options are built, and wires
 * the zipcode validator view to this activity. A store chosen on StoreListActivity comes back
 * through that class's static fields. onResume passes the choice to the controller and clears
 * pickedStores, so a later resume does not pass it again.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.delivery.DeliveryOptionsController;

import cart.CartItemProvider;
import cart.CartManager;

import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.integration.zipcodevalidator.ZipcodeValidator;

import org.json.JSONException;

import online.himalayarudraksh.R;

/**
 * The cart screen: the delivery options and the zipcode check for the cart on the device.
 */
public class CartActivity extends AppCompatActivity {
    /** Total of the cart's lines, which the minimum-order rules of the delivery options read. */
    public static float cartTotal = 0;
    private DeliveryOptionsController deliveryOptionsController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // The total is computed first, so it is already in place when the controller is created.
        refreshCartTotal(this);
        deliveryOptionsController = new DeliveryOptionsController(this, this);
        ((ZipcodeValidator) findViewById(R.id.zipcode_validator)).initViewModel(this);
    }

    /** Hands a store picked on the store list over to the delivery options, once. */
    @Override
    protected void onResume() {
        super.onResume();
        // Both must be set. selectedStoreIndex keeps its value after the hand-over, so only a
        // non-null pickedStores marks a new choice.
        if (StoreListActivity.selectedStoreIndex != -1 && StoreListActivity.pickedStores != null) {
            deliveryOptionsController.showSelectedStore(StoreListActivity.pickedStores, StoreListActivity.selectedStoreIndex);
            StoreListActivity.pickedStores = null;
        }
    }

    public DeliveryOptionsController getDeliveryOptionsController() {
        return deliveryOptionsController;
    }

    /**
     * Static so other screens can refresh the total after they change the cart. A cart file that
     * cannot be read or parsed is logged and counts as 0.
     */
    public static void refreshCartTotal(Context context) {
        try {
            cartTotal = CartItemProvider.getTotal(CartItemProvider.getCartItems(new CartManager(context), ""));
        } catch (JSONException e) {
            MyApplicationKt.logException(e, true);
            cartTotal = 0;
        }
    }
}
