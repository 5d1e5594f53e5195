/*
 * Shared test plumbing. The running DeliveryService is found by the port of AppConfig.API_BASE_URL
 * as that field stands at each call. The device's cart is filled through CartManager. Waits step
 * Robolectric's paused main looper while real time passes, so both posted main-thread work and
 * other threads advance.
 */
package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import cart.CartManager;

import com.qualaro.model.AppConfig;

import deliveryservice.DeliveryService;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the running stand-in, the device's cart, waiting for the main thread. */
public final class App {
    private App() {
    }

    /** The delivery service stand-in, on the port of the settings' API address. */
    public static DeliveryService service() throws Exception {
        return DeliveryService.running(URI.create(AppConfig.API_BASE_URL).getPort());
    }

    /** Puts lines of [price, quantity] into the device's cart. */
    public static void saveCart(double[]... lines) throws Exception {
        JSONArray cart = new JSONArray();
        for (int i = 0; i < lines.length; i++) {
            // Ids are derived from the index, so two lines yield products p0 and p1 with SKU-0 and
            // SKU-1. The quantity is cast from double, which truncates 2.9 to 2.
            cart.put(new org.json.JSONObject().put("product_id", "p" + i).put("sku", "SKU-" + i)
                    .put("title", "Rudraksha " + i).put("price", lines[i][0]).put("quantity", (int) lines[i][1])
                    .put("option", new org.json.JSONObject().put("variant_id", "gid://shop/ProductVariant/10" + i)));
        }
        new CartManager(RuntimeEnvironment.getApplication()).saveLines(cart);
    }

    /** Runs the main thread, its clock keeping pace, until the condition holds (ten seconds at most). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time. Each round advances the looper clock 10 ms and sleeps 10
        // ms, so a condition that never holds fails after about ten seconds.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Checked only after a step, so at least one 10 ms step runs even when the condition
            // already holds.
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("Timed out waiting");
    }

    /** The message of the dialog shown last, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was recorded, when the last one is no longer showing, or when it has
        // no android.R.id.message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
