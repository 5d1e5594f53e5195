/*
 * Turns the cart stored by CartManager into CartItem objects, either every line or one product's
 * lines, and sums their prices.
 */
package cart;

import com.qualaro.model.CartItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cart's lines as CartItems.
 */
public class CartItemProvider {
    /**
     * The lines of one product, or every line when productId is empty.
     */
    public static List<CartItem> getCartItems(CartManager cartManager, String productId) throws JSONException {
        JSONArray lines = cartManager.getLines();
        List<CartItem> items = new ArrayList<>();
        for (int i = 0; i < lines.length(); i++) {
            CartItem item = CartItem.fromJson(lines.getJSONObject(i));
            // productId must not be null. An empty id keeps every line, while any other id keeps
            // only lines whose product_id equals it.
            if (productId.isEmpty() || productId.equals(item.productID)) {
                items.add(item);
            }
        }
        return items;
    }

    /** The cart's total: each line's price times its quantity. */
    public static float getTotal(List<CartItem> items) {
        // An empty list gives 0. Lines of 250.0 × 2 and 99.5 × 1 sum to 599.5, and quantity is
        // unboxed here.
        float total = 0;
        for (CartItem item : items) {
            total += item.price * item.quantity;
        }
        return total;
    }
}
