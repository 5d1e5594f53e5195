/*
 * Asks the delivery service for every pickup store for the cart, with a limit of 0, and lists
 * them, highlighting the store chosen before. A tap stores the position and the whole answer in
 * the static fields and finishes the activity, so CartActivity.onResume finds them once the user
 * is back on the cart. An error is shown in a dialog, with the app's own long message in place of
 * "generic".
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.delivery.DeliveryRepository;
import app.delivery.PickupLocationAdapter;

import callback.ResultCallback;

import cart.CartItemProvider;
import cart.CartManager;

import com.qualaro.model.CartItem;
import com.qualaro.robin.kotlin.MyApplicationKt;

import dialog.MessageDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import online.himalayarudraksh.R;

import util.AppUtils;

/**
 * The pickup stores for the cart on a page of their own. The tapped store is recorded and the
 * user goes back to the cart.
 */
public class StoreListActivity extends AppCompatActivity {
    /** Index of the chosen store in pickedStores' locations; -1 while none was chosen. */
    public static int selectedStoreIndex = -1;
    /** The stores of the last choice, until the cart has taken them. */
    public static DeliveryRepository.DeliveryData pickedStores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        setTitle(R.string.store_pickup_text);
        ListView storeList = findViewById(R.id.store_list);
        // The request is sent once per creation, and the list stays empty until the answer arrives
        // on the main thread.
        DeliveryRepository.fetchPickupLocations(new ResultCallback<DeliveryRepository.DeliveryData>() {
            @Override
            public void onSuccess(DeliveryRepository.DeliveryData data) {
                PickupLocationAdapter adapter = new PickupLocationAdapter(StoreListActivity.this, data.locations);
                // The earlier index is a position in an earlier answer, so the highlight lands on
                // the same store only if the list comes back in the same order.
                adapter.setSelectedIndex(selectedStoreIndex);
                storeList.setAdapter(adapter);
                storeList.setOnItemClickListener((parent, view, position, id) -> {
                    selectedStoreIndex = position;
                    // The whole answer is kept rather than only the store, so the cart receives
                    // the list and the index together.
                    pickedStores = data;
                    finish();
                });
            }

            @Override
            public void onError(String message) {
                // "generic" is DeliveryRepository's text for a failure that carries no server
                // message.
                new MessageDialog().show(StoreListActivity.this, "", message.equals("generic")
                        ? getString(R.string.generic_long_error_message) : message);
            }
        }, 0, cartLines());
    }

    /** The cart's lines as the delivery service reads them. */
    private JSONArray cartLines() {
        // Each cart line becomes an object with variant_id, product_id, sku and quantity. The
        // variant id is taken from the line's option JSON by AppUtils.getVariantId.
        JSONArray lines = new JSONArray();
        try {
            for (CartItem item : CartItemProvider.getCartItems(new CartManager(this), "")) {
                lines.put(new JSONObject().put("variant_id", AppUtils.getVariantId(item.optionString))
                        .put("product_id", item.productID).put("sku", item.sku).put("quantity", item.quantity));
            }
        } catch (JSONException e) {
            // If the cart cannot be read, the error is logged and whatever lines were built so far
            // are sent, possibly none.
            MyApplicationKt.logException(e, true);
        }
        return lines;
    }
}
