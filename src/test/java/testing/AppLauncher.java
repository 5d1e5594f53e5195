/*
 * A manual launcher run as a JUnit test. It starts the service and optionally seeds the cart from
 * a JSON file. It then opens one of three screens chosen by system properties and lets everything
 * run for three seconds. Finally it prints every visible text and saves a PNG of the window. The
 * product screen wins over the fragment one; with neither property set, CartActivity opens.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cart.CartManager;

import com.qualaro.robin.activity.CartActivity;
import com.qualaro.robin.activity.CartFragmentActivity;
import com.qualaro.robin.activity.ProductDetailsActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * Starts the app under Robolectric with the delivery-service stand-in on loopback:
 * mvn -q test -Dtest=AppLauncher [-Dcart=FILE] [-Dproduct=FILE | -Dfragment] [-Dscreenshot=FILE].
 * Prints the texts the screen shows and writes a screenshot.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Started before any activity exists, so requests made while the screen is created have a
        // server to reach.
        App.service();
        String cart = System.getProperty("cart");
        if (cart != null) {
            // The file must hold a JSON array of cart lines in the shape CartManager.saveLines
            // reads, as App.saveCart builds them.
            new CartManager(RuntimeEnvironment.getApplication())
                    .saveLines(new JSONArray(Files.readString(Path.of(cart))));
        }
        String product = System.getProperty("product");
        // The product file's whole text becomes EXTRA_PRODUCT. Any value of the fragment property,
        // even an empty one, selects CartFragmentActivity.
        Activity activity = product != null
                ? Robolectric.buildActivity(ProductDetailsActivity.class, new Intent()
                        .putExtra(ProductDetailsActivity.EXTRA_PRODUCT, Files.readString(Path.of(product)))).setup().get()
                : System.getProperty("fragment") != null
                ? Robolectric.buildActivity(CartFragmentActivity.class).setup().get()
                : Robolectric.buildActivity(CartActivity.class).setup().get();
        // A fixed three-second wait, since there is no single view state that marks the screen as
        // loaded.
        long end = System.currentTimeMillis() + 3000;
        App.idleUntil(() -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        printTexts(root);
        // Sized from the decor view's laid-out size; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Cross-fades of loaded images start at their first frame: draw that one, then the last.
        root.draw(new Canvas(bitmap));
        // One second of looper time lets the fades finish, and the second draw paints over the
        // same bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        // The default path is relative to the working directory, and FileOutputStream fails if its
        // folder does not exist.
        Path screenshot = Path.of(System.getProperty("screenshot", "target/screenshot.png"));
        try (OutputStream out = new FileOutputStream(screenshot.toFile())) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + screenshot.toAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so visible children of an invisible
        // parent are not printed either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty EditText prints its hint, and every EditText is bracketed. An empty zipcode
            // field therefore prints as its hint inside brackets.
            CharSequence text = textView.getText().length() == 0 && view instanceof EditText ? textView.getHint() : textView.getText();
            if (text != null && text.length() > 0) {
                System.out.println((view instanceof EditText ? "[" + text + "]" : text));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children print depth-first in layout order, which roughly follows the screen
                // from top to bottom.
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
